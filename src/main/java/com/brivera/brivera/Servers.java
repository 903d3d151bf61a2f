/*
 * An activity that shows the saved chat servers as a list and lets the user add, edit, delete or
 * connect to one. The entries live in the static AllServers list. LoadTheServers fills it from
 * servers.xml under the storage root, first copying a bundled default file there if none exists,
 * and SaveServers rewrites that file from the list. onCreate loads the entries once, and each
 * onResume rebuilds the rows with CreateList. The field pos carries the chosen index from a tap or
 * long press to Chat.Connect, the editor or a delete.
 */
package com.brivera.brivera;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivera.xml.XML;

import java.io.File;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class Servers extends ActionBarActivity implements AdapterView.OnItemClickListener

{

	/**
	 * Rows built from AllServers in the same order, so row i and AllServers entry i describe the
	 * same server; LongClick relies on this when it uses pos for both.
	 */
	ArrayList<MyListItem>list=new ArrayList<MyListItem>(0);

MySimpleAdapter adapter=null;

/**
 * Index of the selected server, -1 until chosen; the long-press callbacks read it later, so it
 * must still name the same entry when they run.
 */
int pos=-1;

/**
 * Static so that LoadServers, SaveServers and the editor all work on the same entries; LoadServers
 * replaces its whole contents.
 */
public static ArrayList<Chat.SERVER> AllServers=new ArrayList<Chat.SERVER>(0);

public static boolean ShownNew=false;

@Override
public boolean onCreateOptionsMenu(Menu menu) 
{
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menuservers, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) 
{
	boolean ret=false;

	int id = item.getItemId();

	//noinspection SimplifiableIfStatement
	if (id == R.id.menu_add) 
	{
		// A new entry gets a localized default name and port 6667. The row list is rebuilt before
		// the editor opens, and pos becomes the new last index.
		Chat.SERVER s=new Chat.SERVER();
		s.name=getString(R.string.newserver);
		s.Port=6667;
		AllServers.add(s);
		CreateList();
		pos=AllServers.size()-1;
		// The editor gets the entry object itself through a static field, so its edits change the
		// object held in AllServers.
		Act_EditServer.s=AllServers.get(pos);
		Func.Start(this,Act_EditServer.class);
		ret=true;
	}

	return ret;
}

public static void SaveServers(Context ct)
{
	String si=Func.GetStorageRoot(ct).toString();
si+="/servers.xml";

// The old file is removed before the new document is built and saved to the same path.
File f2=new File(si);
f2.delete();

XML x=new XML(si);

for(int i=0;i<AllServers.size();i++)
	{
	Chat.SERVER s=AllServers.get(i);
	// Each server becomes one "s" child of the root with its fields as named values. Port and ssl
	// are written as decimal text and read back with Func.iv, and these key names must match those
	// in LoadServers exactly.
	XML.XMLElement se=new XML.XMLElement(x.GetRootElement(),"s");
	x.GetRootElement().AddElement(se);

	se.FindVariableZ("name",false,true).SetValue(s.name);
	se.FindVariableZ("Address",false,true).SetValue(s.address);
	se.FindVariableZ("Port",false,true).SetValue(String.format("%d", s.Port));
	se.FindVariableZ("Nick",false,true).SetValue(s.nick);
	se.FindVariableZ("EMail",false,true).SetValue(s.email);
	se.FindVariableZ("Your_Name",false,true).SetValue(s.your_name);
	se.FindVariableZ("Password",false,true).SetValue(s.password);
	se.FindVariableZ("Startup",false,true).SetValue(s.startup);
	se.FindVariableZ("ssl",false,true).SetValue(String.format("%d", s.SSL));
	}

x.Save(si);
}

public static void LoadServers(XML x)
{
// Cleared first, so reloading replaces the entries instead of appending duplicates.
AllServers.clear();

XML.XMLElement r=x.GetRootElement();

// Every child of the root is read as a server, whatever its element name.
for(int i=0;i<r.GetChildren().size();i++)
	{
	Chat.SERVER s=new Chat.SERVER();
	XML.XMLElement se=r.GetChildren().get(i);
	s.name=se.FindVariableZ("name",false,true).GetValue();
	s.address=se.FindVariableZ("Address",false,true).GetValue();

	int p=Func.iv(se.FindVariableZ("Port",false,true).GetValue());
	
	s.Port=p;
	
s.nick=se.FindVariableZ("Nick",false,true).GetValue();
s.email=se.FindVariableZ("EMail",false,true).GetValue();
s.your_name=se.FindVariableZ("Your_Name",false,true).GetValue();
s.password=se.FindVariableZ("Password",false,true).GetValue();
s.startup=se.FindVariableZ("Startup",false,true).GetValue();

int ssl=Func.iv(se.FindVariableZ("ssl",false,true).GetValue());
s.SSL=ssl;

AllServers.add(s);
	}

}

public void CreateList()
{
final ListView lv=(ListView) findViewById(android.R.id.list);

// Without a list view in the layout, the rows and adapter stay as they were.
if(lv!=null)
	{
	registerForContextMenu(lv);
	lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	list.clear();
	lv.setOnItemClickListener(this);
	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			LongClick(lv,arg1,arg3);
			return true;
		}
		});

try
{	
    for(int i=0;i<AllServers.size();i++)
    {
Chat.SERVER s=AllServers.get(i);

// A port of 0 is replaced in the stored object itself, so a later SaveServers writes 6667.
if(s.Port==0)
	{
	s.Port=6667;
	}

MyListItem li=new MyListItem();
li.n1=s.name;
li.c1=Color.BLACK;

li.c2=Color.BLUE;
try
{
	// The second line shows the first comma-separated address with the port. For example,
	// "host1,host2" with port 6697 gives "host1:6697". If the address is null, the exception is
	// swallowed and n2 stays unset.
	li.n2=String.format("%s:%d",s.address.split(",")[0],s.Port);
}
catch(Throwable t)
{
}

li.sz1=20;
li.sz2=15;
li.ib=R.drawable.xserver;
list.add(li);
    }
}
catch(Throwable e)
{
// Any other failure while building rows closes the activity.
finish();
return;
}

// A new adapter is made on each call, so edits and deletions show when the activity resumes.
adapter=new MySimpleAdapter(this, R.layout.serverrow, list,0);
lv.setAdapter(adapter);
	}
}


public static void  LoadTheServers(Context ct)
{
	String s=Func.GetStorageRoot(ct).toString();
s+="/servers.xml";
	
File f2=new File(s);

// On first use, the bundled server list is copied into place before parsing.
if(!f2.exists())
	{
	Func.Copy(ct.getResources().openRawResource(R.raw.cachedservers),f2);
	}

XML x=new XML(f2.toString());
LoadServers(x);
}

@Override
protected void onCreate(Bundle savedInstanceState) 
{
// Localization and the theme are applied before super.onCreate so that the views created
// afterwards use them.
Func.Localize(this);
setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
super.onCreate(savedInstanceState);
setContentView(R.layout.list);
this.setTitle(getString(R.string.servers));
// The file is read only here; onResume just rebuilds rows from AllServers, so changes made in the
// editor appear without a reload.
LoadTheServers(this);
}

@Override
protected void onResume() 
{
super.onResume();
CreateList();
ShownNew=true;
}

public void LongClick(ListView l,View v,long position)
{
// Positions past the end of the rows are ignored.
if(position<list.size())
	{
	pos=(int) position;
	l.setItemChecked(pos,true);

	// Act_Main.Tirc3 chooses between a picker dialog and a QuickAction popup. In both, ids 0, 1
	// and 2 mean connect, edit and delete; the picker's fourth Cancel entry matches no branch.
	if(Act_Main.Tirc3==true)
		{
		final Servers servers=this;
		Func.PickItemFragment picker=new Func.PickItemFragment(this,new Func.PickCompleted()
		{
		
			@Override
		public void Done(int id)
		{
		if(id==0)
			{
			// Connecting closes this list and then hands the chosen index to Chat.Connect.
			finish();
			Chat.Connect(servers,pos);
			}
		
		if(id==1)
			{
			Act_EditServer.s=AllServers.get(pos);
			Func.Start(servers,Act_EditServer.class);
			}

		if(id==2)
			{
			// Deleting removes the entry, rewrites the file at once and rebuilds the rows.
			AllServers.remove(pos);
			SaveServers(servers);
			CreateList();
			}
		}
		
		}
		,list.get(pos).n1,null,new int[]{R.string.connect,R.string.edit,R.string.delete,R.string.cancel},new int[]{R.drawable.ic_action_web_site,R.drawable.ic_action_view_as_list,R.drawable.ic_action_cancel,0});

		picker.show(getSupportFragmentManager(),"");	
		}
	else
		{
		final QuickAction mQuickAction 	= new QuickAction(this);
		ActionItem aConnect	= new ActionItem(0, Chat.ls(R.string.connect), getResources().getDrawable(R.drawable.ic_action_web_site));
		ActionItem aEdit	= new ActionItem(1, Chat.ls(R.string.edit), getResources().getDrawable(R.drawable.ic_action_view_as_list));
		ActionItem aDelete	= new ActionItem(2, Chat.ls(R.string.delete), getResources().getDrawable(R.drawable.ic_action_cancel));

		aConnect.E_TextSize=17;
		aEdit.E_TextSize=17;
		aDelete.E_TextSize=17;
		
		mQuickAction.addActionItem(aConnect);
		mQuickAction.addActionItem(aEdit);
		mQuickAction.addActionItem(aDelete);
		mQuickAction.setBackgroundDrawable(null);
		final Servers servers=this;
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
			{
			@Override
			public void onItemClick(QuickAction source, int position, int actionId) 
				{
				if(actionId==0)
					{
					finish();
					Chat.Connect(servers,pos);
					}
				
				if(actionId==1)
					{
					Act_EditServer.s=AllServers.get(pos);
					Func.Start(servers,Act_EditServer.class);
					}

				if(actionId==2)
					{
					AllServers.remove(pos);
					SaveServers(servers);
					CreateList();
					}

				}
			});

		mQuickAction.show(v);
		}
	}
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
{
// A plain tap connects at once to the tapped server, with no menu.
super.finish();					
pos=position;
Chat.Connect(this,pos);
}

}
