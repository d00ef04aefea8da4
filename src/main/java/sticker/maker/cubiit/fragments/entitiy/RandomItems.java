/*
 * Declares an empty type with no fields or methods of its own.
 */
package sticker.maker.cubiit.fragments.entitiy;

public class RandomItems {
}
