/*
 * Evaluates a JavaScript expression string to a boolean with Rhino. The constructor enters a
 * context, creates a scope of standard objects and defines a script function that passes its
 * argument to eval. evaluate() then looks that function up and calls it.
 */
package ir.belvivio.rabit.mobile.survey;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

public class EvaluateEngine {

	private Context rhino;
	private Scriptable scope;
	String script;

	public EvaluateEngine() {
		super();
		rhino = Context.enter();
		scope = rhino.initSafeStandardObjects();
		// Level -1 runs Rhino in interpreted mode instead of generating bytecode.
		rhino.setOptimizationLevel(-1);
		
		script = "function evaluate(arithmetic){  return eval(arithmetic)    ;} ";
		rhino.evaluateString(scope, script, "JavaScript", 1, null);
	}

	public boolean evaluate(String arithmetic) {
		// Get the function defined in evaluateString above
		Object[] functionParams = new Object[] {arithmetic};
		Function fct;
		try {
			fct = (Function) scope.get("evaluate", scope);
			// The cast needs the expression to yield a boolean.
			return (boolean)fct.call(rhino, scope, scope, functionParams);
		} catch ( RhinoException e) {
			e.printStackTrace();
		}finally {
			// Exits the context entered in the constructor, whether the call returns or throws.
			Context.exit();
		
		}
		return false;

	}
}
