/*
 * Stand-in of the Eclipse workbench, for running the plug-in here: it does the workbench's part
 * (display, shell, start the Activator, run the menu command's handler, stop the Activator).
 */
import com.weldevel.eclipse.grepconsole.Activator;
import com.weldevel.eclipse.grepconsole.manageexpressions.ManageExpressionsHandler;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;

public class StandInWorkbench {

	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		Activator activator = new Activator();
		activator.start(null);

		EvaluationContext context = new EvaluationContext(null, shell);
		context.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
		// The event's context carries only the active shell variable that HandlerUtil reads.
		new ManageExpressionsHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));

		activator.stop(null);
		display.dispose();
	}
}
