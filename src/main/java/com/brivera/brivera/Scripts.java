/*
 * Keeps the user's scripts in the static AllScripts list, loads them from scripts.xml under the
 * storage root (copied from a bundled raw resource the first time), writes them back, and runs one
 * on request. SCRIPT.Run fills in command arguments and connection details, then runs the text as
 * Lua if it starts with two dashes or else as one command per line. The activity rebuilds its rows
 * from AllScripts on every resume; tapping a row offers edit or delete, and the menu's add item
 * appends a script and opens the editor on it.
 */
package com.brivera.brivera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivera.xml.XML;

import java.io.File;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class Scripts extends ActionBarActivity implements AdapterView.OnItemClickListener{
	public static class SCRIPT
	{
		public String Name = new String();
		public String Trigger = new String();
		public String Content = new String();
		
		/**
		 * Run replaces $0 to $9 with the words of cmdl, and $N* with word N and every word after
		 * it. For cmdl "/greet bob hi there", $1 becomes "bob", $2* becomes "hi there" and $0
		 * becomes "/greet". The starred form is replaced first at each index so that "$1*" is not
		 * read as "$1" followed by a star.
		 */
		public void Run(int isrv, String cmdl)
		{
			// Content shorter than two characters is never run.
			if (Content.length()>=2)
			{
				String c = new String(Content);
				String[] parts = cmdl.split(" ");
				for(int i = 9;i>=0;i--)
				{
					if (parts.length>i)
					{
						String starred = String.format("$%d*", i);
						String rest = new String();
						for(int j = i;j<parts.length;j++)
						{
							rest+=parts[j];
							rest+=" ";
						}
						
						c=c.replace(starred, rest.trim());
						String plain = String.format("$%d", i);
						c=c.replace(plain, parts[i]);
					}
				}
				// Placeholders beyond the words given are removed, so with two words both "$3" and
				// "$3*" become empty.
				for(int i = 9;i>=0;i--)
				{
					String starred = String.format("$%d*", i);
					c=c.replace(starred, "");
					String plain = String.format("$%d", i);
					c=c.replace(plain, "");
				}
				
				// Nothing runs unless isrv names an existing connection.
				if (isrv!=-1 && isrv<Chat.Connections.size())
				{
					Chat.SERVERWINDOW sw = Chat.Connections.get(isrv);

					String Channel=new String();
					String Target=new String();
					
					// The current active window index is looked up in this connection; if it fits,
					// that window's name fills both $channel and $target, otherwise $target is the
					// server's rsname and $channel is empty.
					if (Chat.CurrentActive.iwnd!=-1 && Chat.CurrentActive.iwnd<sw.Windows.size())
					{
						Chat.IRCWINDOW wi = sw.Windows.get(Chat.CurrentActive.iwnd);
						Target=new String(wi.n);
						Channel=new String(wi.n);
					} else
					{
						Target=new String(sw.rsname);
						Channel=new String();
					}

					c=c.replace("$server", sw.s.name);
					c=c.replace("$rserver", sw.rsname);
					c=c.replace("$nick", sw.s.nick);
					c=c.replace("$channel", Channel);
					c=c.replace("$target", Target);
					
					// A leading "--", a Lua comment, marks a Lua script.
					if (c.length()>=2) {
						if (c.charAt(0)=='-' && c.charAt(1)=='-')
							RunLua(c, isrv);
						else
							RunPlain(c, isrv);
					}
				}
				
			}
		}

		/**
		 * Each line is passed to Chat.Execute on its own for the given connection.
		 */
		private void RunPlain(String c, int isrv)
		{
			String[] f=c.split("\n");
			for(int i=0;i<f.length;i++)
			{
				Chat.Execute(f[i], isrv, -1);
			}
		}
		
		/**
		 * Each run gets a fresh Lua state with the standard libraries and a global send function,
		 * and the script's name labels the loaded chunk. Anything thrown while loading or calling
		 * is printed, and the state is closed afterward.
		 */
		private void RunLua(String c, int isrv)
		{
			LuaState L = LuaStateFactory.newLuaState();
			L.openLibs();

			 class send extends JavaFunction
			 {
				    public send(final LuaState L){super(L);}
				    
				    public int execute() throws LuaException
				    {
		    			// Index 1 is skipped; each remaining argument is sent as its own command
		    			// on the connection the script runs for.
		    			for(int i = 2;i<=L.getTop();i++)
		    			{
		    				int type = L.type(i);
		    				String stype = L.typeName(type);
		    				String val = new String();
		    				
		    				// Userdata is sent as its Java object's toString, a boolean as true or
		    				// false, anything else in its string form; when no string results, the
		    				// type name is sent instead.
		    				if (stype.equals("userdata"))
		    				{
		    					Object obj = L.toJavaObject(i);
		    					
		    					if(obj != null)
		    						val = obj.toString();
		    					else
		    						val = null;
		    				}
		    				else if(stype.equals("boolean"))
		    				{
		    					boolean bool = L.toBoolean(i);
		    					if(bool)
		    						val = "true";
		    					else
		    						val = "false";
		    				}
		    				else
		    					val = L.toString(i);
		    				
		    				if(val == null)
		    					val = stype;
		    				Chat.Execute(val, isrv, -1);
		    			}
		    			return 0;
				    }
			 };
			 
			 try
			 {
				 send sendFunction = new send(L);
				 sendFunction.register("send");
				 L.pushJavaFunction(sendFunction);
				 L.LloadBuffer(c.getBytes(), Name);
				 L.pcall(0, 0, 0);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			L.close();
		}
	}
	
	/**
	 * Act_EditScript.s is handed an entry of this list itself, not a copy.
	 */
	public static ArrayList<SCRIPT> AllScripts = new ArrayList<SCRIPT>(0);

	/**
	 * Rows in the same order as AllScripts, so a row position is also a script index.
	 */
	ArrayList<MyListItem> list = new ArrayList<MyListItem>(0);
	MySimpleAdapter adapter = null;
	/**
	 * Index of the last tapped or added script, read later by the menu callbacks.
	 */
	int pos=-1;
	
	/**
	 * The old file is deleted and a new XML is written with one "s" element per script. Newlines
	 * in content are stored as "|||" and turned back by LoadScripts, so a script that itself
	 * contains "|||" comes back with a newline there.
	 */
	public static void SaveScripts(Context ct)
	{
		String si = Func.GetStorageRoot(ct).toString();
		si+="/scripts.xml";

		File f2 = new File(si);
		f2.delete();

		XML x = new XML(si);
		int i=0;
		for (;i<AllScripts.size();i++)
		{
			SCRIPT s = AllScripts.get(i);
			XML.XMLElement se = new XML.XMLElement(x.GetRootElement(), "s");
			x.GetRootElement().AddElement(se);
			se.FindVariableZ("name", false, true).SetValue(s.Name);
			se.FindVariableZ("trigger", false, true).SetValue(s.Trigger);
			se.FindVariableZ("content", false, true).SetValue(s.Content.replace("\n", "|||"));
		}
		
		x.Save(si);
	}
	
	/**
	 * Replaces AllScripts with one script per child of the root element, in file order.
	 */
	public static void LoadScripts(XML x)
	{
		AllScripts.clear();
		
		XML.XMLElement r = x.GetRootElement();
		for(int i=0;i<r.GetChildren().size();i++)
		{
			SCRIPT s = new SCRIPT();
			XML.XMLElement se = r.GetChildren().get(i);
			s.Name=se.FindVariableZ("name", false, true).GetValue();
			s.Trigger=se.FindVariableZ("trigger", false, true).GetValue();
			s.Content=se.FindVariableZ("content", false, true).GetValue();
			s.Content=s.Content.replace("|||","\n");
			
			AllScripts.add(s);
		}
	}
	
	/**
	 * Rebuilds the rows and gives the list a new adapter. A script without a trigger shows "/name"
	 * as its blue subtitle, and an exception while building closes the activity.
	 */
	public void CreateList()
	{
		ListView lv = (ListView)findViewById(android.R.id.list);
		if (lv==null) return;
		
		registerForContextMenu(lv);

		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		list.clear();

		lv.setOnItemClickListener(this);
		
		try
		{
			int i = 0;
			while (i<AllScripts.size())
			{
				SCRIPT s = AllScripts.get(i);

				MyListItem li = new MyListItem();
				li.n1 = s.Name;
				li.c2=Color.BLUE;
				
				try
				{
					if (s.Trigger.length()==0) li.n2 = String.format("/%s", s.Name);
					else li.n2=String.format("%s", s.Trigger);
				} catch (Throwable e) {}
				
				li.sz1=20;
				li.sz2=15;
				
		    	li.ib=R.drawable.ic_action_event;
				
				list.add(li);

				i++;
			}
		} catch (Throwable e) { finish(); return; }
		
        adapter = new MySimpleAdapter(this, R.layout.row, list, 0);
        lv.setAdapter(adapter);
	}

	/**
	 * On first use the bundled default scripts are copied to scripts.xml, so the load below has a
	 * file to read.
	 */
	public static void LoadTheScripts(Context ct)
	{
		String s = Func.GetStorageRoot(ct).toString();
		s+="/scripts.xml";

		File f2 = new File(s);
		if (!f2.exists())
		{
			Func.Copy(ct.getResources().openRawResource(R.raw.cachedscripts), f2);
		}
		
		XML x = new XML(f2.toString());
		LoadScripts(x);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Func.Localize(this); 
    	
    	setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
    	
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.list);
    	
        setTitle(this.getString(R.string.scripts));
     }

	@Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Rebuilding on resume shows changes made in the editor once the user returns.
    	this.CreateList();
    }
    
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.menuscripts, menu);
	     return true;
	 }
	   
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	     // The new script is named TEST and added to the list but not saved here; pos then points
	     // at it as the last entry.
	     if (item.getItemId()==R.id.menu_add)
	     {
	    	 SCRIPT s = new SCRIPT();
	    	 s.Name = "TEST";
	    	 AllScripts.add(s);
	    	 
	    	 this.CreateList();
	    	 
	    	 pos=AllScripts.size()-1;
	    	 
	    	 Act_EditScript.s=AllScripts.get(pos);
	    	 
	    	 Func.Start(this, Act_EditScript.class);
	    	 return true;
	     }
	     return false;
	 }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position<list.size())
			{
				pos=position;
				
				final Scripts scripts = this;
				
				// With Tirc3 a picker fragment offers edit, delete and cancel at indexes 0, 1 and
				// 2, and cancel does nothing. Otherwise a quick action popup does the same edit
				// and delete with ids 1 and 2.
				if (Act_Main.Tirc3)
				{
					new Func.PickItemFragment(this, new Func.PickCompleted()
					{
						public void Done(int p)
						{
							if (p==0)
							{
						    	 Act_EditScript.s=AllScripts.get(pos);
						    	 Func.Start(scripts, Act_EditScript.class);
							}
							if (p==1)
							{
								// Deleting saves at once and rebuilds the rows so that positions
								// match AllScripts again.
								AllScripts.remove(pos);
								SaveScripts(scripts);
								CreateList();
							}
						}
					}, list.get(pos).n1, null
					, new int[] {R.string.edit, R.string.delete, R.string.cancel}
					, new int[] {R.drawable.ic_action_view_as_list, R.drawable.ic_action_cancel, 0} 
					).show(getSupportFragmentManager(), "");
				} else
				{
					QuickAction mQuickAction =  new QuickAction(this);
				    ActionItem aEdit = new ActionItem(1, Chat.ls(R.string.edit),  this.getResources().getDrawable(R.drawable.ic_action_view_as_list));
				    mQuickAction.addActionItem(aEdit);
				    ActionItem aDelete = new ActionItem(2, Chat.ls(R.string.delete),  this.getResources().getDrawable(R.drawable.ic_action_settings));
				    mQuickAction.addActionItem(aDelete);
				    mQuickAction.setBackgroundDrawable(null);
				    mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				       @Override
				       public void onItemClick(QuickAction source, int pos, int actionId) {
				    	   if (actionId==1)
				    	   {
					    	 Act_EditScript.s=AllScripts.get(Scripts.this.pos);
					    	 Func.Start(scripts, Act_EditScript.class);
				    	   }
				    	   if (actionId==2)
				    	   {
				    		   AllScripts.remove(Scripts.this.pos);
				    		   Scripts.SaveScripts(scripts);
				    		   Scripts.this.CreateList();
				    	   }
				       }});
				    
				    mQuickAction.show(view);
				}
			}
		}
}
