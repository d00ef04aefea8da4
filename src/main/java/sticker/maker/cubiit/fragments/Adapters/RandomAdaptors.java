/*
 * Declares an empty public class with no fields or methods.
 */
package sticker.maker.cubiit.fragments.Adapters;

public class RandomAdaptors {
}
