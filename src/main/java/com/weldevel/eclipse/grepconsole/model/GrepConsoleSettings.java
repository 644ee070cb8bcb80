/*
 * Holds the ordered list of grep expressions. clone and setExpressions both store a copy of every
 * expression, while getExpressions hands out the live list, so changes to that list change these
 * settings directly.
 */
package com.weldevel.eclipse.grepconsole.model;

import java.util.ArrayList;
import java.util.List;

public class GrepConsoleSettings {
	
	protected List<GrepExpression> expressions = new ArrayList<GrepExpression>();
	
	public GrepConsoleSettings() {
		
	}
	
	public void addExpression(GrepExpression expression) {
		expressions.add(expression);		
	}
	
	public void addExpressionAsFirst(GrepExpression expression) {
		expressions.add(0,expression);		
	}
	
	/**
	 * Matches by equals, which GrepExpression does not override, so only the identical object is
	 * removed.
	 */
	public boolean removeExpression(GrepExpression expression) {
		return expressions.remove(expression);		
	}

	public List<GrepExpression> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<GrepExpression> expressions) {
		this.expressions = new ArrayList<GrepExpression>();
		for (GrepExpression expression : expressions) {
			this.expressions.add( expression.clone());	
		}
	}
	
	@Override
	public GrepConsoleSettings clone() {
		GrepConsoleSettings clone = new GrepConsoleSettings();
		for (GrepExpression expression : expressions) {
			clone.expressions.add( expression.clone() );
		}
		return clone;
		
	}
	
	
	

}
