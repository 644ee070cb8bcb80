/*
 * Gives each row the element's name, falling back to its grep expression, which may itself be
 * null. Elements must be GrepExpression objects.
 */
package com.weldevel.eclipse.grepconsole.manageexpressions;

import com.weldevel.eclipse.grepconsole.model.GrepExpression;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows the expression's name, or its grep expression where it has no name.
 */
public class ExpressionsLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		GrepExpression expression = (GrepExpression) element;
		return expression.getName() != null ? expression.getName() : expression.getGrepExpression();
	}
}
