/*
 * Runs ManageExpressionsDialog on a real SWT display. Before each test an Activator is given four
 * expressions, a to d with only b disabled, and the dialog is opened without blocking on a new
 * shell. Clicks, key presses and check-box changes are sent as synthetic events straight to the
 * widgets, which are found by walking the control tree. A nested edit dialog blocks in its own
 * event loop, so its answer is scheduled beforehand with Display.timerExec and runs inside that
 * loop. Assertions compare the table rows, the dialog's working copy and the plug-in's stored
 * settings.
 */
package com.weldevel.eclipse.grepconsole.manageexpressions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldevel.eclipse.grepconsole.Activator;
import com.weldevel.eclipse.grepconsole.model.GrepConsoleSettings;
import com.weldevel.eclipse.grepconsole.model.GrepExpression;
import com.weldevel.eclipse.grepconsole.model.GrepStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the dialog as a user would: its buttons, keys and check boxes, with the edit dialog
 * answered through the display's event loop.
 */
public class ManageExpressionsDialogTest {

	/**
	 * Display.getDefault creates the display on first use for the calling thread, so every test
	 * must run on that thread.
	 */
	private final Display display = Display.getDefault();
	private Activator activator;
	private Shell shell;
	private ManageExpressionsDialog dialog;

	@BeforeClass
	public static void useTemporaryPreferenceStore() throws Exception {
		// Unlike ActivatorTest the file is kept, empty. Loading it yields no values until
		// openDialog stores its four expressions.
		File file = File.createTempFile("preferences", ".properties");
		file.deleteOnExit();
		System.setProperty("preferences.file", file.getPath());
		// A dialog's event loop only prints what its events throw; rethrown, a dialog that can't be
		// answered fails the test instead of waiting for ever.
		Window.setExceptionHandler(t -> {
			// Checked throwables are wrapped so the lambda can throw them.
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		});
	}

	@Before
	public void openDialog() throws Exception {
		activator = new Activator();
		activator.start(null);
		GrepConsoleSettings settings = new GrepConsoleSettings();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			GrepExpression expression = new GrepExpression();
			expression.setName(name);
			expression.setGrepExpression(name + ".*");
			expression.setEnabled(!name.equals("b"));
			settings.addExpression(expression);
		}
		// setSettings keeps a clone, so this local settings object is not the one the plug-in or
		// the dialog holds.
		activator.setSettings(settings);
		shell = new Shell(display);
		dialog = open();
	}

	@After
	public void close() throws Exception {
		// Disposing the parent shell also disposes the dialog's shell and any edit dialog a failed
		// test left open.
		shell.dispose();
		activator.stop(null);
	}

	private ManageExpressionsDialog open() {
		ManageExpressionsDialog dialog = new ManageExpressionsDialog(shell);
		// Without blocking, open returns at once, so the test can drive the dialog while it shows.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Searches depth first in getChildren order, adding a composite before its children, so get(0)
	 * is the first match in that order.
	 */
	private static <T> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/**
	 * Matches the text exactly, including the mnemonic ampersand. A missing button fails with that
	 * text as the message.
	 */
	private static Button button(Shell shell, String text) {
		for (Button button : find(shell, Button.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError(text);
	}

	private static void press(Shell shell, String text) {
		button(shell, text).notifyListeners(SWT.Selection, new Event());
	}

	private Table table() {
		// Looked up again on each call, because tests reopen the dialog or point the dialog field
		// at another one.
		return find(dialog.getShell(), Table.class).get(0);
	}

	/**
	 * Gives one token per row, the check state then the text, for example "[x]a [ ]b [x]c [x]d"
	 * right after openDialog.
	 */
	private String rows() {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < table().getItemCount(); i++) {
			rows.append(table().getItem(i).getChecked() ? "[x]" : "[ ]").append(table().getItem(i).getText()).append(' ');
		}
		return rows.toString().trim();
	}

	/**
	 * Reads the plug-in's stored settings, not the dialog's copy, to see what Apply or OK saved.
	 */
	private List<String> pluginNames() {
		List<String> names = new ArrayList<String>();
		for (GrepExpression expression : Activator.getDefault().getSettings().getExpressions()) {
			names.add(expression.getName());
		}
		return names;
	}

	/**
	 * Table.setSelection sends no event, so the Selection notification is what lets the dialog
	 * react to the new selection.
	 */
	private void select(int... indices) {
		table().setSelection(indices);
		table().notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The key goes straight to the table as if it had focus. Tests put DEL in character, and an
	 * arrow in keyCode with CTRL in stateMask.
	 */
	private void key(char character, int keyCode, int stateMask) {
		Event event = new Event();
		event.character = character;
		event.keyCode = keyCode;
		event.stateMask = stateMask;
		table().notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * Answers the next edit dialog that the manage dialog opens: fills in the fields that are not
	 * null and presses OK or Cancel. The returned array gets what the fields showed.
	 */
	private String[] answerEditDialog(String name, String grepExpression, boolean ok) {
		String[] shown = new String[2];
		// Captured so that reassigning the dialog field later does not redirect this callback.
		ManageExpressionsDialog owner = dialog;
		// timerExec runs on the UI thread from whichever event loop is spinning, which is the edit
		// dialog's once the test presses the button that opens it.
		display.timerExec(50, new Runnable() {
			public void run() {
				// If the manage dialog has already closed, nothing is answered and the timer
				// stops.
				if (owner.getShell() == null || owner.getShell().isDisposed()) {
					return;
				}
				Shell[] shells = owner.getShell().getShells();
				// No child shell yet, so the edit dialog has not opened. The timer tries again in
				// 50 ms.
				if (shells.length == 0) {
					display.timerExec(50, this);
					return;
				}
				// Fields in creation order: the name first, then the expression.
				List<Text> fields = find(shells[0], Text.class);
				shown[0] = fields.get(0).getText();
				shown[1] = fields.get(1).getText();
				if (name != null) {
					fields.get(0).setText(name);
				}
				if (grepExpression != null) {
					fields.get(1).setText(grepExpression);
				}
				// OK or Cancel ends the edit dialog's loop, and the code that opened it carries
				// on.
				press(shells[0], ok ? IDialogConstants.OK_LABEL : IDialogConstants.CANCEL_LABEL);
			}
		});
		// Filled only when the callback has run, so the caller must read it after the edit dialog
		// was answered.
		return shown;
	}

	@Test
	public void handlerOpensDialogOnCopyOfSettings() throws Exception {
		Shell activeShell = new Shell(display);
		ManageExpressionsDialog[] opened = new ManageExpressionsDialog[1];
		String[] shownRows = new String[1];
		// The handler's open blocks, so the new dialog is found and cancelled from a timer. A
		// JFace Window stores itself as its shell's data, which tells it apart from the dialog
		// openDialog made.
		display.timerExec(50, () -> {
			for (Shell dialogShell : display.getShells()) {
				if (dialogShell.getData() instanceof ManageExpressionsDialog && dialogShell.getData() != dialog) {
					// The field is repointed so rows() reads the handler's dialog while it is
					// still open.
					opened[0] = dialog = (ManageExpressionsDialog) dialogShell.getData();
					shownRows[0] = (dialogShell.getParent() == activeShell) + " " + dialogShell.getText() + ": " + rows();
					press(dialogShell, IDialogConstants.CANCEL_LABEL);
				}
			}
		});
		// HandlerUtil looks the active shell up under ISources.ACTIVE_SHELL_NAME in this context.
		EvaluationContext context = new EvaluationContext(null, activeShell);
		context.addVariable(ISources.ACTIVE_SHELL_NAME, activeShell);
		new ManageExpressionsHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		activeShell.dispose();

		// The leading true shows the dialog was parented on the handler's active shell.
		assertEquals("true Manage Grep Expressions: [x]a [ ]b [x]c [x]d", shownRows[0]);
		// Different first expressions show that the dialog edits a copy, not the plug-in's own
		// list.
		assertNotSame(Activator.getDefault().getSettings().getExpressions().get(0), opened[0].getSettings().getExpressions().get(0));
	}

	@Test
	public void addPutsNewEnabledExpressionAtTop() {
		// Scheduled before the press, because pressing Add blocks until the edit dialog closes.
		answerEditDialog("new", "x", true);
		press(dialog.getShell(), "&Add");
		assertEquals("[x]new [x]a [ ]b [x]c [x]d", rows());
		assertArrayEquals(new int[] { 0 }, table().getSelectionIndices());
		List<GrepStyle> styles = dialog.getSettings().getExpressions().get(0).getStyles();
		assertEquals(1, styles.size());
		// A new expression comes with exactly one style that has a background colour.
		assertNotNull(styles.get(0).getBackground());

		String[] shown = answerEditDialog(null, null, true);
		// The string given here shows up in the expression field. The name is left empty and so
		// stays null.
		dialog.addExpression("pre.*set");
		assertEquals("pre.*set", shown[1]);
		assertEquals("[x]pre.*set [x]new [x]a [ ]b [x]c [x]d", rows());
		assertNull(dialog.getSettings().getExpressions().get(0).getName());

		// Cancel adds nothing, and the rows stay as they were.
		answerEditDialog("cancelled", "y", false);
		press(dialog.getShell(), "&Add");
		assertEquals("[x]pre.*set [x]new [x]a [ ]b [x]c [x]d", rows());
	}

	@Test
	public void copyEditsCloneAndPutsItAtTop() {
		select(3);
		String[] shown = answerEditDialog("d2", null, true);
		press(dialog.getShell(), "&Copy");
		// The edit dialog started from d's expression, d.*. Only the name was changed, and the
		// source row d stays in place.
		assertEquals("d.*", shown[1]);
		assertEquals("[x]d2 [x]a [ ]b [x]c [x]d", rows());
		assertArrayEquals(new int[] { 0 }, table().getSelectionIndices());

		// With several rows selected nothing opens; an edit dialog would be answered with OK.
		select(0, 1);
		answerEditDialog("wrong", null, true);
		dialog.copyExpression();
		assertEquals("[x]d2 [x]a [ ]b [x]c [x]d", rows());
	}

	@Test
	public void editChangesExpressionInPlace() {
		select(1);
		// An empty name is stored as null, so the row falls back to showing the expression B+.
		answerEditDialog("", "B+", true);
		press(dialog.getShell(), "&Edit");
		assertEquals("[x]a [ ]B+ [x]c [x]d", rows());
		assertNull(dialog.getSettings().getExpressions().get(1).getName());

		select(2);
		answerEditDialog("changed", "changed", false);
		// DefaultSelection is what a double-click or Enter sends, and it opens the same edit
		// dialog.
		table().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("[x]a [ ]B+ [x]c [x]d", rows());
		// After Cancel the dialog's copy still holds c's old expression.
		assertEquals("c.*", dialog.getSettings().getExpressions().get(2).getGrepExpression());

		select(2);
		answerEditDialog("double-clicked", null, true);
		table().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("[x]a [ ]B+ [x]double-clicked [x]d", rows());
	}

	@Test
	public void removeDropsSelectedRows() {
		select(0, 2);
		press(dialog.getShell(), "&Remove");
		// Rows 0 and 2, a and c, are removed, and b and d close up.
		assertEquals("[ ]b [x]d", rows());
		select(1);
		// DEL typed in the table removes the selected row, just as the Remove button does.
		key(SWT.DEL, 0, 0);
		assertEquals("[ ]b", rows());
	}

	@Test
	public void moveUpAndDownKeepsSelection() {
		select(1);
		press(dialog.getShell(), "&Up");
		assertEquals("[ ]b [x]a [x]c [x]d", rows());
		assertArrayEquals(new int[] { 0 }, table().getSelectionIndices());
		// Each Ctrl+Down moves b one row lower, from 0 to 2 in all, and the selection follows it.
		key((char) 0, SWT.ARROW_DOWN, SWT.CTRL);
		key((char) 0, SWT.ARROW_DOWN, SWT.CTRL);
		assertEquals("[x]a [x]c [ ]b [x]d", rows());
		assertArrayEquals(new int[] { 2 }, table().getSelectionIndices());
	}

	@Test
	public void moveSeveralRowsStopsAtTopAndBottom() {
		select(1, 2);
		// The selected block b, c moves up as a unit to rows 0 and 1.
		dialog.moveExpressionsUp();
		assertEquals("[ ]b [x]c [x]a [x]d", rows());
		assertArrayEquals(new int[] { 0, 1 }, table().getSelectionIndices());
		// The block already touches the top, so this move changes nothing.
		dialog.moveExpressionsUp();
		assertEquals("[ ]b [x]c [x]a [x]d", rows());

		// Two moves take b, c from rows 0 and 1 to rows 2 and 3, with a and d moving up past them.
		dialog.moveExpressionsDown();
		dialog.moveExpressionsDown();
		assertEquals("[x]a [x]d [ ]b [x]c", rows());
		assertArrayEquals(new int[] { 2, 3 }, table().getSelectionIndices());
		dialog.moveExpressionsDown();
		assertEquals("[x]a [x]d [ ]b [x]c", rows());
	}

	@Test
	public void checkBoxSetsEnabledFlag() {
		Event event = new Event();
		// detail CHECK marks a check-box click on event.item. The box is set first, as a real
		// click would set it before the event arrives.
		event.detail = SWT.CHECK;
		event.item = table().getItem(1);
		table().getItem(1).setChecked(true);
		table().notifyListeners(SWT.Selection, event);
		assertTrue(dialog.getSettings().getExpressions().get(1).isEnabled());

		event.item = table().getItem(0);
		table().getItem(0).setChecked(false);
		table().notifyListeners(SWT.Selection, event);
		assertFalse(dialog.getSettings().getExpressions().get(0).isEnabled());
	}

	private String enabledButtons() {
		String enabled = "";
		for (String text : new String[] { "&Add", "&Copy", "&Edit", "&Remove", "&Up", "&Down" }) {
			// Drops the leading ampersand, so the result reads like "Add Copy Edit".
			enabled += button(dialog.getShell(), text).getEnabled() ? text.substring(1) + " " : "";
		}
		return enabled.trim();
	}

	@Test
	public void buttonsFollowSelection() {
		assertEquals("Add", enabledButtons());
		select(0);
		// With row 0 selected, Up is off. With two rows, Copy and Edit are off. With the last row,
		// Down is off.
		assertEquals("Add Copy Edit Remove Down", enabledButtons());
		select(1, 2);
		assertEquals("Add Remove Up Down", enabledButtons());
		select(3);
		assertEquals("Add Copy Edit Remove Up", enabledButtons());
	}

	@Test
	public void applyOkAndCancel() {
		select(0);
		dialog.removeExpressions();
		// Apply saves the working copy to the plug-in and leaves the dialog open.
		press(dialog.getShell(), "Apply");
		assertFalse(dialog.getShell().isDisposed());
		assertEquals("[b, c, d]", pluginNames().toString());

		// Changes the dialog's copy directly. Cancel must discard this change as well as the
		// removal.
		dialog.getSettings().getExpressions().get(0).setName("renamed");
		select(2);
		dialog.removeExpressions();
		press(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
		// A JFace Window's getShell gives null once it has closed.
		assertNull(dialog.getShell());
		assertEquals("[b, c, d]", pluginNames().toString());

		// Reopened from the stored settings b, c, d, so removing row 1 drops c.
		dialog = open();
		select(1);
		dialog.removeExpressions();
		press(dialog.getShell(), IDialogConstants.OK_LABEL);
		assertNull(dialog.getShell());
		assertEquals("[b, d]", pluginNames().toString());
	}
}
