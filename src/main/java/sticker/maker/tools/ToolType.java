/*
 * Enumerates five tool kinds: brush, text, eraser, crop, emoji.
 */
package sticker.maker.tools;

public enum ToolType {
    BRUSH, TEXT, ERASER, CROP, EMOJI
}
