/*
 * Holds an XML document as a tree of named elements with attribute lists, read from a UTF-8 file
 * or a string through Android's pull parser and written back as indented text. Parsing builds the
 * tree with a stack of open elements. The Z finders look up or add elements and attributes by
 * name, so callers never handle null. Save serialises the tree from the root, escaping attribute
 * values. Any read failure leaves a single empty element named root instead of a partial tree.
 */
package com.brivera.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A small XML document: one root element whose children are elements with attributes, the
 * attributes called variables here. Files are plain UTF-8 XML a person can read.
 */
public class XML
{
	/**
	 * Replaced by the document's first start tag in Parse, so its name is then whatever the file's
	 * root element is called.
	 */
	XMLElement root=new XMLElement(null,"root");

	/**
	 * An attribute of an element.
	 */
	public static class XMLVariable
	{
		String name;
		String value=new String();

		public XMLVariable(String n){name=n;}

		public String GetValue(){return value;}
		/**
		 * 0 when the value is not a whole number.
		 */
		public int GetValueInt()
		{
			// Surrounding spaces are ignored: " 42 " gives 42, while "4x" or an empty value gives
			// 0.
			try{return Integer.parseInt(value.trim());}catch(Throwable e){return 0;}
		}
		/**
		 * Keeps value non-null so Write and GetValueInt can use it without a check.
		 */
		public void SetValue(String v){value=(v==null)?new String():v;}
	}

	public static class XMLElement
	{
		String name;
		ArrayList<XMLVariable> variables=new ArrayList<XMLVariable>(0);
		ArrayList<XMLElement> children=new ArrayList<XMLElement>(0);

		/**
		 * The parent is only where the element belongs; AddElement puts it there.
		 */
		public XMLElement(XMLElement parent,String n){name=n;}

		public void AddElement(XMLElement e){children.add(e);}
		public ArrayList<XMLElement> GetChildren(){return children;}
		public int GetChildrenNum(){return children.size();}

		/**
		 * The Z finders never give null: a name that is missing is added to the element when
		 * Create is set, and otherwise comes back as an empty one that belongs nowhere.
		 */
		public XMLElement FindElementZ(String n,boolean Create)
		{
			for(XMLElement e:children)
				if(e.name.equals(n)) return e;
			// When Create is false the new element is never attached, so changes made to it do not
			// reach the document.
			XMLElement e=new XMLElement(this,n);
			if(Create) children.add(e);
			return e;
		}

		public XMLVariable FindVariableZ(String n,boolean Create)
		{
			return FindVariableZ(n,false,Create);
		}

		public XMLVariable FindVariableZ(String n,boolean IgnoreCase,boolean Create)
		{
			for(XMLVariable v:variables)
				if(IgnoreCase?v.name.equalsIgnoreCase(n):v.name.equals(n)) return v;
			XMLVariable v=new XMLVariable(n);
			if(Create) variables.add(v);
			return v;
		}

		void Write(StringBuilder b,String indent)
		{
			b.append(indent).append('<').append(name);
			for(XMLVariable v:variables)
				b.append(' ').append(v.name).append("=\"").append(Escape(v.value)).append('"');
			// An element with no children is written self-closed, as <a x="1"/>, rather than as an
			// empty open and close pair.
			if(children.isEmpty()) {b.append("/>\n");return;}
			b.append(">\n");
			for(XMLElement e:children) e.Write(b,indent+"\t");
			b.append(indent).append("</").append(name).append(">\n");
		}
	}

	/**
	 * Reads the file when it exists; otherwise the document is empty.
	 */
	public XML(String path)
	{
		File f=new File(path);
		if(f.exists())
		{
			try
			{
				InputStream in=new FileInputStream(f);
				// The stream is closed in finally so the file is released even when parsing
				// throws; the catch then resets the tree.
				try{Parse(new java.io.InputStreamReader(in,"UTF-8"));}finally{in.close();}
			}catch(Throwable e){root=new XMLElement(null,"root");}
		}
	}

	XML(){}

	public static XML FromString(String text)
	{
		XML x=new XML();
		try{x.Parse(new StringReader(text));}catch(Throwable e){x.root=new XMLElement(null,"root");}
		return x;
	}

	void Parse(Reader r) throws Exception
	{
		XmlPullParser p=Xml.newPullParser();
		p.setInput(r);
		// Stack of elements whose end tag is still pending; its top is the parent of the next
		// start tag.
		ArrayList<XMLElement> open=new ArrayList<XMLElement>(0);
		for(int ev=p.getEventType();ev!=XmlPullParser.END_DOCUMENT;ev=p.next())
		{
			if(ev==XmlPullParser.START_TAG)
			{
				XMLElement e=new XMLElement(open.isEmpty()?null:open.get(open.size()-1),p.getName());
				// Each attribute goes through FindVariableZ with Create set, so a name seen twice
				// keeps one variable holding the last value.
				for(int i=0;i<p.getAttributeCount();i++)
					e.FindVariableZ(p.getAttributeName(i),true).SetValue(p.getAttributeValue(i));
				if(open.isEmpty()) root=e; else open.get(open.size()-1).AddElement(e);
				open.add(e);
			}
			else if(ev==XmlPullParser.END_TAG)
				open.remove(open.size()-1);
		}
	}

	public XMLElement GetRootElement(){return root;}

	public boolean Save(String path)
	{
		StringBuilder b=new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		root.Write(b,"");
		try
		{
			FileOutputStream out=new FileOutputStream(path);
			out.write(b.toString().getBytes("UTF-8"));
			out.close();
			return true;
		}catch(Throwable e){return false;}
	}

	static String Escape(String s)
	{
		// Ampersands are replaced first so the entities added after them are not escaped again;
		// for example a&<b becomes a&amp;&lt;b. Line breaks and tabs become character references
		// so they survive inside attribute values.
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("\n","&#10;").replace("\r","&#13;").replace("\t","&#9;");
	}
}
