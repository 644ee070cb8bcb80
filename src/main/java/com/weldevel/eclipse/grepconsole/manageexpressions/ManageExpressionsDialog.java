/*
 * Lets the user add, copy, edit, remove, reorder and enable or disable grep expressions in a
 * resizable dialog that works on a clone of the plugin's settings. A CheckboxTableViewer shows
 * that working copy. The buttons, keyboard shortcuts and double-click call the action methods, and
 * once a change is made those methods refresh the table, which resyncs the check marks and which
 * buttons are enabled. Check toggles write the enabled flag straight onto the expression. The
 * plugin receives the copy only when apply() runs, either from the Apply button or from OK just
 * before the dialog closes.
 */
package com.weldevel.eclipse.grepconsole.manageexpressions;

import com.weldevel.eclipse.grepconsole.Activator;
import com.weldevel.eclipse.grepconsole.editexpression.EditExpressionDialog;
import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettings;
import com.weldevel.eclipse.grepconsole.model.GrepExpression;
import com.weldevel.eclipse.grepconsole.model.GrepStyle;
import com.weldevel.eclipse.grepconsole.util.RGBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ManageExpressionsDialog extends Dialog {

	/**
	 * Custom button id for Apply. buttonPressed intercepts it, so Apply runs apply() without
	 * closing the dialog, while OK and Cancel still go through the normal Dialog handling.
	 */
	private static final int APPLY_ID = -1; 

	/**
	 * Working copy taken when the dialog is built. Every edit made here, including check toggles,
	 * changes this copy and not the plugin's settings until apply() is called.
	 */
	private GrepConsoleSettings settings;

	private Table table;

	private Button btnAdd;
	private Button btnEdit;
	private Button btnRemove;
	private Button btnUp;
	private Button btnDown;
	private CheckboxTableViewer viewer;
	private Button btnCopy;
	
	
	/**
	 * GrepConsoleSettings.clone copies each expression, so edits in this dialog do not touch the
	 * plugin's expression objects before apply().
	 */
	public ManageExpressionsDialog(Shell parent) {
		super(parent);

		Activator plugin = Activator.getDefault();
		
		// clone settings
		settings = plugin.getSettings().clone();
	}

	@Override
	protected int getShellStyle() {
		// Adds SWT.RESIZE to the default style so the table can grow with the window.
		return super.getShellStyle()
				| SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Manage Grep Expressions");
	}

	/**
	 * Returns the working copy itself, not a fresh clone, so callers see every edit made so far,
	 * whether applied or not.
	 */
	public GrepConsoleSettings getSettings() {
		return settings;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Buttons appear in creation order. OK is the default button and Apply sits between OK and
		// Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true); 
		createButton(parent, APPLY_ID, "Apply", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false); 
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns: the table goes in the first and the six action buttons stack in the second.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);



		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible(true);
		// The vertical span of six gives each button its own row beside the table, while the table
		// grabs all the remaining space.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 6));
		
	    table.addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent e) {
	            // Delete or Backspace removes every selected row. Ctrl with Up or Down moves the
	            // selection, just like the Up and Down buttons.
	            if (e.character == SWT.DEL || e.character == SWT.BS) {
	            	removeExpressions();
	            }
	            else if (e.keyCode == SWT.ARROW_UP && (e.stateMask & SWT.CTRL) != 0) {
	            	moveExpressionsUp();
	            }
	            else if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.CTRL) != 0) {
	            	moveExpressionsDown();
	            }
	        }
	    });
		
		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(new ExpressionsContentProvider());
		viewer.setLabelProvider( new ExpressionsLabelProvider());
		viewer.setInput(settings);
		
		// Selection changes only affect which buttons are enabled.
		viewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				refreshButtons();
			}
		});
		
		viewer.addCheckStateListener( new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Writes straight to the expression in the working copy. No refresh is needed
				// because the box already shows the new state.
				GrepExpression expression = (GrepExpression)event.getElement();
				expression.setEnabled( event.getChecked());
			}
		});
		
		// Double-click edits only when exactly one row is selected, since editExpression does
		// nothing otherwise.
		viewer.addDoubleClickListener( new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				editExpression();
			}
		});
		
		
		btnAdd = new Button(composite, SWT.NONE);
		btnAdd.setText("&Add");
		btnAdd.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addExpression();
			}
		});
		btnAdd.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		btnCopy = new Button(composite, SWT.NONE);
		btnCopy.setText("&Copy");
		btnCopy.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyExpression();
			}
		});
		btnCopy.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		btnEdit = new Button(composite, SWT.NONE);
		btnEdit.setText("&Edit");
		btnEdit.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editExpression();
			}
		});
		btnEdit.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		btnRemove = new Button(composite, SWT.NONE);
		btnRemove.setText("&Remove");
		btnRemove.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeExpressions();
			}
		});
		btnRemove.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		btnUp = new Button(composite, SWT.NONE);
		btnUp.setText("&Up");
		btnUp.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveExpressionsUp();
			}
		});
		btnUp.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		btnDown = new Button(composite, SWT.NONE);
		btnDown.setText("&Down");
		btnDown.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveExpressionsDown();
			}
		});
		btnDown.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, false, false));
		
		
		// Sets the initial check marks and button states before the first selection event arrives.
		refreshTable();

		return composite;
	}
	
	public void addExpression() {
		addExpression(null);
	}
	
	/**
	 * Builds an enabled expression with one style seeded from RGBUtil.getRandomRgb(), optionally
	 * prefilled with the given pattern, and lets the user edit it. Only on OK is it inserted at
	 * the top of the list, then selected and scrolled into view. On cancel the new object is
	 * dropped and the settings stay unchanged.
	 */
	public void addExpression(String grepExpression) {
		GrepExpression expression = new GrepExpression();
		GrepStyle style = new GrepStyle(null,RGBUtil.getRandomRgb(),SWT.NONE);
		List<GrepStyle> styles = new ArrayList<GrepStyle>();
		styles.add(style);
		expression.setStyles(styles);
		expression.setEnabled(true);
		
		if (grepExpression != null) {
			expression.setGrepExpression(grepExpression);
		}
		
		EditExpressionDialog dlg = new EditExpressionDialog(getShell(),expression);
		if (dlg.open() == IDialogConstants.OK_ID) {
			settings.addExpressionAsFirst(expression);
			refreshTable();
			
			viewer.setSelection(new StructuredSelection(expression), true);
		}
	}
	
	public void copyExpression() {
		// Copying needs exactly one selected row. With none or several, getSelectedExpression
		// returns null and nothing happens.
		GrepExpression srcExpression = getSelectedExpression();
		if (srcExpression == null) {
			return;
		}
		
		// The user edits a clone, so the source expression stays as it was whatever is changed or
		// cancelled.
		GrepExpression expression = srcExpression.clone();
		EditExpressionDialog dlg = new EditExpressionDialog(getShell(),expression);
		if (dlg.open() == IDialogConstants.OK_ID) {
			settings.addExpressionAsFirst(expression);
			refreshTable();
			
			viewer.setSelection(new StructuredSelection(expression), true);
		}
		
	}
	
	public void editExpression() {
		GrepExpression expression = getSelectedExpression();
		if (expression == null) {
			return;
		}
		
		// The dialog edits the stored object in place, and the table is refreshed only on OK.
		EditExpressionDialog dlg = new EditExpressionDialog(getShell(),expression);
		if (dlg.open() == IDialogConstants.OK_ID) {
			refreshTable();
		}
	}
		
	public void removeExpressions() {
		// Each selected object is removed from the working copy. With an empty selection nothing
		// is removed, but the table and buttons are still refreshed.
		for (GrepExpression expression : getSelectedExpressions()) {
			settings.removeExpression(expression);
		}
		refreshTable();
	}

	
	public void moveExpressionsUp() {
		List<GrepExpression> selection = getSelectedExpressions();
		// This is the settings' own list, so the moves below change the working copy directly.
		List<GrepExpression> expressions = settings.getExpressions();
		
		// Nothing moves when the selection is empty or its first element is already at index 0, so
		// no element is pushed to index -1.
		if (selection.isEmpty() || expressions.indexOf(selection.get(0)) == 0) {
			return;
		}

		// Elements move top to bottom, one step up each, so adjacent selected rows keep their
		// order. With A,B,C,D and B,C selected, B goes to index 0 giving B,A,C,D, then C goes to
		// index 1 giving B,C,A,D. Moving C first would end with A,B,C,D again.
		for (GrepExpression expression : selection) {
			int i = expressions.indexOf(expression);
			expressions.remove(expression);
			expressions.add(i-1, expression);
		}

		// The new selection is worked out by index, so rows 1 and 2 become 0 and 1. This is needed
		// because setExpressions below stores a clone of every expression, and the old objects can
		// no longer be selected by identity.
		int[] indices = table.getSelectionIndices();
		for (int i = 0; i < indices.length; i++) {
			indices[i]--;
		}
		
		settings.setExpressions(expressions);
		refreshTable();
		table.setSelection(indices);
		// Table.setSelection sends no selection event, so the buttons are refreshed by hand.
		refreshButtons();
	}
	
	public void moveExpressionsDown() {
		List<GrepExpression> selection = getSelectedExpressions();
		List<GrepExpression> expressions = settings.getExpressions();
		
		// Nothing moves when the selection is empty or its last element is already the last row.
		if (selection.isEmpty() || expressions.indexOf( selection.get(selection.size()-1)) == expressions.size()-1) {
			return;
		}

		// move the lowest expression first so adjacent ones don't swap back
		for (int j = selection.size()-1; j >= 0; j--) {
			GrepExpression expression = selection.get(j);
			int i = expressions.indexOf(expression);
			expressions.remove(expression);
			expressions.add(i+1, expression);
		}

		// Indices shift down by one, so rows 2 and 3 become 3 and 4. They are restored by index
		// for the same reason as in moveExpressionsUp.
		int[] indices = table.getSelectionIndices();
		for (int i = 0; i < indices.length; i++) {
			indices[i]++;
		}
		
		settings.setExpressions(expressions);
		refreshTable();
		table.setSelection(indices);
		refreshButtons();
	}
	
	/**
	 * Returns the single selected expression, or null when the selection is empty, holds more than
	 * one element or is not structured. Copy and Edit rely on this to do nothing on a
	 * multi-selection.
	 */
	private GrepExpression getSelectedExpression() {
		ISelection selection = viewer.getSelection();

		if (! selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			if (ssel.toList().size() > 1) {
				return null;
			}
			else {
				return (GrepExpression) ssel.getFirstElement();
			}
		}
		return null;
	}
	
	/**
	 * Returns the selected expressions in the order the viewer reports them, or a new empty list,
	 * never null.
	 */
	private List<GrepExpression> getSelectedExpressions() {
		ISelection selection = viewer.getSelection();
		if (! selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection)selection;
			List<GrepExpression> expressions = new ArrayList<GrepExpression>();
			for (Iterator itr = ssel.iterator(); itr.hasNext();) {
				expressions.add((GrepExpression) itr.next());
			}
			return expressions;
		} else {
			return new ArrayList<GrepExpression>();			
		}
	}

	/**
	 * Rebuilds the rows from the working copy, then sets each row's check box from its
	 * expression's enabled flag, because no check-state provider is set on the viewer. Finally
	 * updates which buttons are enabled.
	 */
	protected void refreshTable() {
		viewer.refresh();
		
		for (TableItem item : table.getItems()) {
			item.setChecked(((GrepExpression)item.getData()).isEnabled());
		}
		
		refreshButtons();
	}

	/**
	 * Hands the working copy to the plugin. This can run several times through Apply, and once
	 * more from okPressed.
	 */
	public void apply() {
		Activator plugin = Activator.getDefault();
		plugin.setSettings(settings);
	}
	
	@Override
	public void okPressed() {
		// Apply first, so the settings reach the plugin before the dialog closes.
		apply();
		super.okPressed();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// APPLY_ID is handled here without closing. All other ids go to Dialog, which routes OK to
		// okPressed.
		if (buttonId == APPLY_ID) {
			apply();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Takes the first and last selected indices as the topmost and bottommost rows. With 5 rows
	 * and rows 3 and 4 selected, Up is enabled because 3 > 0, and Down is disabled because 4 is
	 * not below 4. Copy and Edit need exactly one selected row.
	 */
	private void refreshButtons() {
		int[] selection = table.getSelectionIndices();
		
		btnCopy.setEnabled(selection.length == 1);
		btnEdit.setEnabled(selection.length == 1);
		btnRemove.setEnabled(selection.length > 0);
		btnUp.setEnabled(selection.length > 0 && selection[0] > 0);
		btnDown.setEnabled(selection.length > 0 && (selection[selection.length-1] < table.getItemCount()-1));
	}
	
	
}
