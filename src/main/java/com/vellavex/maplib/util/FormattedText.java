package com.vellavex.maplib.util;

import com.vellavex.maplib.resource.Font;

/**
  * Text plus style factors.
  */
public final class FormattedText {
  private String text;
  private Font font;
  private int color;
  private float minScaleX;
  private float minScaleY;
  private int maxLines;
  private boolean ellipsize;

  public FormattedText(String text) {
    this.text = text;
    // Opaque white in ARGB, all channels at their maximum.
    this.color = 0xFFFFFFFF;
    this.minScaleX = 1.0f;
    this.minScaleY = 1.0f;
    // By default text is one line, unscaled and ellipsized.
    this.maxLines = 1;
    this.ellipsize = true;
  }

  public FormattedText() {
    this(null);
  }

  /** Create a copy of {@code model}'s style with new text. */
  public FormattedText(String newText, FormattedText model) {
    // The font reference is shared with the model, not copied; a null model throws
    // NullPointerException.
    this.text = newText;
    this.font = model.font;
    this.color = model.color;
    this.minScaleX = model.minScaleX;
    this.minScaleY = model.minScaleY;
    this.maxLines = model.maxLines;
    this.ellipsize = model.ellipsize;
  }

  /** Set the text contents of this object. */
  public final void setText(String text) {
    this.text = text;
  }

  /** Set the font for this text, or {@code null} for none. */
  public final void setFont(Font f) {
    this.font = f;
  }

  /** Set the color for the text (default is {@code 0xFFFFFFFF}). */
  public final void setColor(int argb) {
    this.color = argb;
  }

  /** Set the minimum scale on both axes (default is {@code 1.0} on both axes). */
  public final void setMinScale(float scaleX, float scaleY) {
    this.minScaleX = scaleX;
    this.minScaleY = scaleY;
  }

  /** Set the minimum scale for the X-axis (horizontal). */
  public final void setMinScaleX(float scaleX) {
    this.minScaleX = scaleX;
  }

  /** Set the minimum scale for the Y-axis (vertical). */
  public final void setMinScaleY(float scaleY) {
    this.minScaleY = scaleY;
  }

  /** Set the maximum number of lines for this text (default is {@code 1}). */
  public final void setMaxLines(int maxLines) {
    this.maxLines = maxLines;
  }

  /** Set the ellipsize state for this text (default is {@code true}). */
  public final void setEllipsize(boolean ellipsize) {
    this.ellipsize = ellipsize;
  }

  /** Get the text for this representation. */
  public final String getText() {
    return this.text;
  }

  /** Gets the set font or {@code null} if none was set. */
  public final Font getFont() {
    return this.font;
  }

  /** Get the color for this text. */
  public final int getColor() {
    return this.color;
  }

  /** Get the minimum scale for the X-axis (horizontal). */
  public final float getMinScaleX() {
    return this.minScaleX;
  }
  /** Get the minimum scale for the Y-axis (vertical). */
  public final float getMinScaleY() {
    return this.minScaleY;
  }

  /** Get the maximum number of lines for this text. */
  public final int getMaxLines() {
    return this.maxLines;
  }

  /** Get the ellipsize state for this text. */
  public final boolean getEllipsize() {
    return this.ellipsize;
  }
}
