/* Stand-in for LuaJava (outside code no registry serves): the members the app calls, handing on to luaj so Lua really runs. */
package org.keplerproject.luajava;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

/** A Lua state with a value stack indexed from 1, as the C API has it. */
public class LuaState {
	final Globals globals = new Globals();
	private List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
	}

	/**
	 * No debug library is opened, so debug is nil in Lua code here, while luaL_openlibs in the C
	 * API opens it.
	 */
	public void openLibs() {
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
	}

	public void pushJavaFunction(JavaFunction f) {
		stack.add(f.value);
	}

	/** Compiles the chunk and pushes it; on a syntax error pushes the message and returns 3. */
	public int LloadBuffer(byte[] buff, String name) {
		try {
			// Mode "t" takes source text only, while luaL_loadbuffer also loads precompiled
			// chunks.
			stack.add(globals.load(new ByteArrayInputStream(buff), name, "t", globals));
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(e.getMessage()));
			return 3;
		}
	}

	/** Calls the function below its nargs arguments; on an error pushes the message and returns 2. */
	public int pcall(int nargs, int nresults, int errfunc) {
		// errfunc is ignored, so no message handler runs, unlike lua_pcall.
		int base = stack.size() - nargs - 1;
		LuaValue f = stack.get(base);
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
		stack.subList(base, stack.size()).clear();
		try {
			Varargs r = f.invoke(LuaValue.varargsOf(args));
			int n = nresults < 0 ? r.narg() : nresults;
			for (int i = 1; i <= n; i++) stack.add(r.arg(i));
			return 0;
		} catch (LuaError e) {
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 2;
		}
	}

	Varargs callJava(JavaFunction f, Varargs args) {
		List<LuaValue> caller = stack;
		stack = new ArrayList<LuaValue>();
		stack.add(f.value);
		for (int i = 1; i <= args.narg(); i++) stack.add(args.arg(i));
		try {
			int n = f.execute();
			return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[n]));
		} catch (LuaException e) {
			throw new LuaError(e.getMessage());
		} finally {
			stack = caller;
		}
	}

	/** Releases what the state's stack holds; the rest goes with the state itself. */
	public void close() {
		stack.clear();
	}

	public int getTop() {
		return stack.size();
	}

	private LuaValue at(int idx) {
		int i = idx > 0 ? idx - 1 : stack.size() + idx;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	public int type(int idx) {
		return at(idx).type();
	}

	public String typeName(int type) {
		return LuaValue.TYPE_NAMES[type];
	}

	public Object toJavaObject(int idx) {
		LuaValue v = at(idx);
		switch (v.type()) {
		case LuaValue.TUSERDATA:
		case LuaValue.TLIGHTUSERDATA:
			return v.touserdata();
		case LuaValue.TBOOLEAN:
			return v.toboolean();
		case LuaValue.TNUMBER:
			return v.todouble();
		case LuaValue.TSTRING:
			return v.tojstring();
		case LuaValue.TNIL:
			return null;
		default:
			return v;
		}
	}

	public boolean toBoolean(int idx) {
		return at(idx).toboolean();
	}

	/** The text of a string or number, else null. */
	public String toString(int idx) {
		LuaValue v = at(idx);
		// A number stays a number on the stack here, while lua_tolstring turns it into a string in
		// place.
		return v.isstring() ? v.tojstring() : null;
	}
}
