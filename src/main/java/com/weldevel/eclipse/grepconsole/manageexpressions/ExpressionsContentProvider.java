/*
 * Feeds a JFace structured viewer. The input must be a GrepConsoleSettings, or the cast fails, and
 * each of its expressions becomes one element in list order.
 */
package com.weldevel.eclipse.grepconsole.manageexpressions;

import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettings;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The input is the dialog's settings; the elements are their expressions, in order.
 */
public class ExpressionsContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((GrepConsoleSettings) inputElement).getExpressions().toArray();
	}
}
