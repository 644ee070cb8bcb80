/*
 * Builds a modal JFace dialog with a two-column grid of labelled text fields for one
 * GrepExpression that the caller owns. createDialogArea runs when the dialog opens and fills the
 * fields from the expression. okPressed reads them back into the same object before closing, so
 * the caller sees the edit through its own reference. There is no separate result object.
 */
package com.weldevel.eclipse.grepconsole.editexpression;

import com.weldevel.eclipse.grepconsole.model.GrepExpression;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the given expression in place. Only OK writes the fields back, so Cancel leaves the
 * expression as it was.
 */
public class EditExpressionDialog extends Dialog {

	private GrepExpression expression;

	private Text txtName;
	private Text txtGrepExpression;

	public EditExpressionDialog(Shell parent, GrepExpression expression) {
		super(parent);
		this.expression = expression;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Edit Grep Expression");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns, so each label sits left of its field and the fields take the spare width.
		composite.setLayout(new GridLayout(2, false));

		new Label(composite, SWT.NONE).setText("&Name:");
		txtName = new Text(composite, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A null value leaves the field empty, because SWT's Text.setText throws on null.
		if (expression.getName() != null) {
			txtName.setText(expression.getName());
		}

		new Label(composite, SWT.NONE).setText("&Expression:");
		txtGrepExpression = new Text(composite, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// This width hint sets the expression column's preferred width to 300 pixels when the
		// dialog packs.
		data.widthHint = 300;
		txtGrepExpression.setLayoutData(data);
		if (expression.getGrepExpression() != null) {
			txtGrepExpression.setText(expression.getGrepExpression());
		}

		return composite;
	}

	@Override
	protected void okPressed() {
		// An empty name is stored as no name.
		expression.setName(txtName.getText().length() > 0 ? txtName.getText() : null);
		// The expression is stored as typed, so an empty field gives an empty string, not null as
		// with the name.
		expression.setGrepExpression(txtGrepExpression.getText());
		// Runs last because super.okPressed closes the dialog and disposes the text fields, which
		// must be read before that.
		super.okPressed();
	}
}
