/*
 * Command handler that opens the expressions dialog on the active shell taken from the event and
 * returns null. The command framework does not need a result from this handler.
 */
package com.weldevel.eclipse.grepconsole.manageexpressions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the Manage Grep Expressions dialog from the command that plugin.xml registers.
 */
public class ManageExpressionsHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// HandlerUtil.getActiveShell reads the active shell variable from the event's context and
		// gives null when that variable is absent.
		new ManageExpressionsDialog(HandlerUtil.getActiveShell(event)).open();
		return null;
	}
}
