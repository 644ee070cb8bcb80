/*
 * Holds one grep pattern with its optional name, enabled flag and list of styles. It copies itself
 * through a private copy constructor that clones each style.
 */
package com.weldevel.eclipse.grepconsole.model;

import java.util.ArrayList;
import java.util.List;

public class GrepExpression {
	/**
	 * A new expression starts disabled. The dialog and the XML reader set it to true explicitly.
	 */
	private boolean enabled;
	private String name;
	private String grepExpression;
	private List<GrepStyle> styles = new ArrayList<GrepStyle>();
	
	public GrepExpression() {
	}
	
	private GrepExpression(GrepExpression src) {
		enabled = src.enabled;
		name = src.name;
		grepExpression = src.grepExpression;

		for (GrepStyle style : src.styles) {
			styles.add( style.clone());	
		}
	}
	
	@Override
	public GrepExpression clone() {
		return new GrepExpression(this);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGrepExpression() {
		return grepExpression;
	}
	public void setGrepExpression(String grepExpression) {
		this.grepExpression = grepExpression;
	}
	/**
	 * Returns a new list on each call. Adding or removing entries does not affect the expression,
	 * but the style objects themselves are shared.
	 */
	public List<GrepStyle> getStyles() {
		return new ArrayList<GrepStyle>(styles);
	}
	public void setStyles(List<GrepStyle> styles) {
		this.styles = new ArrayList<GrepStyle>(styles);
	}
}
