package com.lanmetra.thechurchapp.dataObjects;

public class ItemDisplayOptions {
    public enum TextPosition { Overlay, Below }

    public boolean indicatorShadowEnabled = true;
    public TextPosition textPosition = TextPosition.Below;
    /** The widest a cell may be, in dp. */
    public int maxWidth = 200;
    /** The indicator's width divided by its height. */
    public float indicatorAspectRatio = 1.0F;
}
