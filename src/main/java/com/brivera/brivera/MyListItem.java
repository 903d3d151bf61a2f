/*
 * Data for one list row: an icon resource, two texts with their sizes and colors, and an optional
 * file transfer.
 */
package com.brivera.brivera;

public class MyListItem {
	public int ib = 0;
	public String n1 = new String("");
	public String n2 = new String("");
	public String AllPhones = new String("");
	public int sz1=0;
	public int sz2=0;
	public int c1=0;
	public int c2=0;
	public Files.FileTransfer ft=null;
}
