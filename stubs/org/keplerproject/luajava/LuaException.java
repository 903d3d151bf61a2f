/* Stand-in for LuaJava (outside code no registry serves): the members the app calls, handing on to luaj so Lua really runs. */
package org.keplerproject.luajava;

public class LuaException extends Exception {
	public LuaException(String message) {
		super(message);
	}
}
