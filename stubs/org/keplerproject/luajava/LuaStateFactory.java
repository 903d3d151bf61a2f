/* Stand-in for LuaJava (outside code no registry serves): the members the app calls, handing on to luaj so Lua really runs. */
package org.keplerproject.luajava;

public final class LuaStateFactory {
	private LuaStateFactory() {}

	public static LuaState newLuaState() {
		return new LuaState();
	}
}
