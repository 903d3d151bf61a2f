package com.brivera.brivera;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MySimpleAdapter extends ArrayAdapter<MyListItem> {
    public ArrayList<MyListItem> Items = new ArrayList<MyListItem>(0);
    public Context ct;
    public int Screen=0;

    public int RowID;
    /**
     * The count comes from Items, a copy taken in the constructor; the ArrayAdapter's own storage
     * stays empty, and later changes to the passed list are not shown.
     */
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
        
        // Recycled rows are reused; a row is inflated only when none is given.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(RowID, parent, false);
        }

        MyListItem Item = getItem(position);
        
        ImageView Icon = (ImageView) row.findViewById(R.id.image);
        TextView Name1 = (TextView) row.findViewById(R.id.text1);
        TextView Name2 = (TextView) row.findViewById(R.id.text2);

        // A color of 0 means keep the layout's color, so fully transparent black cannot be set
        // here.
        if (Item.c1!=0 && Name1!=null)
        	Name1.setTextColor(Item.c1);
        if (Item.c2!=0 && Name2!=null)
        	Name2.setTextColor(Item.c2);

        if (Name1!=null) Name1.setTypeface(Typeface.SERIF);
        
        if (Item.sz1>0 && Name1!=null)
        	Name1.setTextSize(Item.sz1);
        if (Item.sz2>0 && Name2!=null)
        	Name2.setTextSize(Item.sz2);

        if (Name1!=null) Name1.setText(Item.n1);
        if (Name2!=null) Name2.setText(Item.n2);

        // Icon is not checked, so the row layout must contain R.id.image.
        Icon.setImageResource(Item.ib);

        return row;
    }
}
