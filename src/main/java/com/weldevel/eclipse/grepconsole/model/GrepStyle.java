/*
 * Holds one mutable highlight style: SWT font style bits, optional colours, and flags for
 * underline, strikeout and border, plus rise. Beyond its getters and setters, its only behaviour
 * is a deep clone. Because RGB has public mutable fields, the clone copies every colour, so
 * changes to one copy never reach the other.
 */
package com.weldevel.eclipse.grepconsole.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * One text style of an expression, on the lines of SWT's StyleRange. A null colour means none.
 */
public class GrepStyle {
	/**
	 * These are SWT font style bits. NORMAL is 0, and BOLD and ITALIC can be OR-ed together, as
	 * the converter tests do.
	 */
	private int fontStyle = SWT.NORMAL;
	private RGB foreground;
	private RGB background;
	/**
	 * Each effect flag is stored apart from its colour. A colour may be set while its flag is off,
	 * and the converter test expects such a colour to be left out of the XML.
	 */
	private boolean underline;
	private RGB underlineColor;
	private boolean strikeout;
	private RGB strikeoutColor;
	private boolean border;
	private RGB borderColor;
	/**
	 * Vertical offset of the text in pixels, as in StyleRange.rise. It may be negative, as in the
	 * round-trip test's -3.
	 */
	private int rise;
	
	public GrepStyle() {
	}
	
	/**
	 * This constructor leaves the effects at their defaults: no underline, strikeout or border,
	 * and rise 0.
	 */
	public GrepStyle(RGB foreground, RGB background, int fontStyle) {
		this.foreground = foreground;
		this.background = background;
		this.fontStyle = fontStyle;
	}
	
	/**
	 * Each colour is copied, so the clone shares no RGB objects with the source.
	 */
	private GrepStyle(GrepStyle src) {
		fontStyle = src.fontStyle;
		foreground = copy(src.foreground);
		background = copy(src.background);
		underline = src.underline;
		underlineColor = copy(src.underlineColor);
		strikeout = src.strikeout;
		strikeoutColor = copy(src.strikeoutColor);
		border = src.border;
		borderColor = copy(src.borderColor);
		rise = src.rise;
	}
	
	/**
	 * A fresh RGB per colour, because sharing one would let a change to a clone's red, green or
	 * blue fields alter the source.
	 */
	private static RGB copy(RGB rgb) {
		return rgb == null ? null : new RGB(rgb.red, rgb.green, rgb.blue);
	}
	
	/**
	 * Overrides Object.clone with a covariant return but never calls super.clone, so no Cloneable
	 * is needed and no CloneNotSupportedException can arise.
	 */
	@Override
	public GrepStyle clone() {
		return new GrepStyle(this);
	}
	
	public int getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	public RGB getForeground() {
		return foreground;
	}
	/**
	 * Setters keep the passed RGB itself, so a later change to that object changes this style too.
	 */
	public void setForeground(RGB foreground) {
		this.foreground = foreground;
	}
	public RGB getBackground() {
		return background;
	}
	public void setBackground(RGB background) {
		this.background = background;
	}
	public boolean isUnderline() {
		return underline;
	}
	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
	public RGB getUnderlineColor() {
		return underlineColor;
	}
	public void setUnderlineColor(RGB underlineColor) {
		this.underlineColor = underlineColor;
	}
	public boolean isStrikeout() {
		return strikeout;
	}
	public void setStrikeout(boolean strikeout) {
		this.strikeout = strikeout;
	}
	public RGB getStrikeoutColor() {
		return strikeoutColor;
	}
	public void setStrikeoutColor(RGB strikeoutColor) {
		this.strikeoutColor = strikeoutColor;
	}
	public boolean isBorder() {
		return border;
	}
	public void setBorder(boolean border) {
		this.border = border;
	}
	public RGB getBorderColor() {
		return borderColor;
	}
	public void setBorderColor(RGB borderColor) {
		this.borderColor = borderColor;
	}
	public int getRise() {
		return rise;
	}
	public void setRise(int rise) {
		this.rise = rise;
	}
}
