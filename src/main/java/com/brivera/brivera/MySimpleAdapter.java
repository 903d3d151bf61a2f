/*
 * Array adapter that draws MyListItem rows from its own copy of the list passed in, since getCount
 * and getItem read Items rather than the base adapter's storage. Each row shows an icon and two
 * serif texts whose color and size come from the item, or from the row layout when the item leaves
 * them at zero.
 */
package com.brivera.brivera;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MySimpleAdapter extends ArrayAdapter<MyListItem> {
    /**
     * Items is a copy taken in the constructor, so later changes to the caller's list show only
     * after a new adapter is made.
     */
    public ArrayList<MyListItem> Items = new ArrayList<MyListItem>(0);
    public Context ct;
    public int Screen=0;

    /**
     * RowID is the row layout inflated for each new row, not a text view id.
     */
    public int RowID;
    @Override
    public int getCount()
    {
    	return Items.size();
    }
    
    public MySimpleAdapter(Context context, int textViewResourceId, ArrayList<MyListItem> items, int ScreenT)
    {
        super(context, textViewResourceId);
        this.RowID = textViewResourceId;
        this.ct = context;
        this.Screen=ScreenT;
        
        // A null list leaves Items empty, so getCount returns 0.
        if (items!=null)
        {
        	this.Items = new ArrayList<MyListItem>(items);
        }
    }

    @Override
    public MyListItem getItem(int index)
    {
        return this.Items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(RowID, parent, false);
            // Each text keeps the layout's own color and size in its tag, for the items that keep them
            for (int id : new int[]{R.id.text1, R.id.text2}) {
                TextView t = (TextView) row.findViewById(id);
                if (t!=null) t.setTag(new Object[]{t.getTextColors(), t.getTextSize()});
            }
        }

        MyListItem Item = getItem(position);
        
        ImageView Icon = (ImageView) row.findViewById(R.id.image);
        TextView Name1 = (TextView) row.findViewById(R.id.text1);
        TextView Name2 = (TextView) row.findViewById(R.id.text2);

        // A color of 0 means keep the layout's color, so fully transparent black cannot be set
        // here. A recycled row gets the layout's color and size back.
        if (Item.c1!=0 && Name1!=null)
        	Name1.setTextColor(Item.c1);
        else if (Name1!=null)
        	Name1.setTextColor((ColorStateList)((Object[])Name1.getTag())[0]);
        if (Item.c2!=0 && Name2!=null)
        	Name2.setTextColor(Item.c2);
        else if (Name2!=null)
        	Name2.setTextColor((ColorStateList)((Object[])Name2.getTag())[0]);

        if (Name1!=null) Name1.setTypeface(Typeface.SERIF);
        
        // Item sizes are in scaled pixels, the unit of the one-argument setTextSize, while the
        // stored defaults came from getTextSize in raw pixels and so are restored with the pixel
        // unit. For example sz1=20 gives 20 sp, and sz1=0 restores the layout's size.
        if (Item.sz1>0 && Name1!=null)
        	Name1.setTextSize(Item.sz1);
        else if (Name1!=null)
        	Name1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float)((Object[])Name1.getTag())[1]);
        if (Item.sz2>0 && Name2!=null)
        	Name2.setTextSize(Item.sz2);
        else if (Name2!=null)
        	Name2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float)((Object[])Name2.getTag())[1]);

        if (Name1!=null) Name1.setText(Item.n1);
        if (Name2!=null) Name2.setText(Item.n2);

        // The row layout must contain an image view with the id image.
        Icon.setImageResource(Item.ib);

        return row;
    }
}
