/* Stand-in for LuaJava (outside code no registry serves): the members the app calls, handing on to luaj so Lua really runs. */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A Java function Lua can call. While execute runs, index 1 of the state is the function itself
 * and the call's arguments stand at 2..getTop(); execute returns how many results it pushed.
 */
public abstract class JavaFunction {
	protected LuaState L;
	final LuaValue value = new VarArgFunction() {
		@Override
		public Varargs invoke(Varargs args) {
			return L.callJava(JavaFunction.this, args);
		}
	};

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;

	/** Makes this function the Lua global of that name. */
	public void register(String name) throws LuaException {
		L.globals.set(name, value);
	}
}
