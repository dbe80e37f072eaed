/*
 * Backs the effect palette list with a shared list of EffectItem objects and shows only the items
 * whose flag bit for the layer's current column count is clear. Each position method walks the
 * whole list and counts only visible items, so a position is an index among visible items, not a
 * list index. updateFlags hides or shows items by id. setSelected and clearSelection keep the
 * checked marker in step with the selection and then ask the list to rebind its rows.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.gaoguai.ncam.magic.R;

import java.util.ArrayList;
import java.util.Iterator;

class EffectPaletteAdapter extends BaseAdapter {

    final EffectPaletteLayer layer;
    
    private LayoutInflater inflater;
    private ArrayList<EffectItem> items = new ArrayList<EffectItem>();
    /**
     * Visible position of the checked item, or -1 when none; setSelected resolves it through
     * getItem each time, so it follows whatever is visible at that moment.
     */
    private int selectedIndex = -1;
    private int categoryMask;
    
    EffectPaletteAdapter(EffectPaletteLayer parent) {
        layer = parent;
    }
    
    @Override
    public int getCount() {
        // The multiply binds before the shift: with columns = 2 the tested bit is 1 << 8 = 256,
        // and an item is counted only while that bit is clear.
        final int category = 1 << layer.columns * 4;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            EffectItem item = items.get(i);
            if ((item.flags & category) == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        final int category = 1 << layer.columns * 4;
        // found advances only on visible items; with items A (hidden), B, C, position 1 returns C.
        // A position at or past the visible count, or a negative one, yields null.
        for (int index = 0, found = 0; index < items.size(); index++) {
            EffectItem item = items.get(index);
            if ((item.flags & category) == 0) {
                if (position == found) {
                    return item;
                }
                found++;
            }
        }
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public long getItemId(int position) {
        final int category = 1 << layer.columns * 4;
        for (int index = 0, found = 0; index < items.size(); index++) {
            EffectItem item = items.get(index);
            if ((item.flags & category) == 0) {
                if (position == found) {
                    // One is added so an item with id 0 still gets a nonzero id, leaving 0 for a
                    // position with no visible item.
                    return item.id + 1;
                }
                found++;
            }
        }
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Like getItem, the bound counts visible items only.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        
        // The inflater is fetched from the layer's context on first use and reused afterwards.
        if (inflater == null) {
            Context context = layer.getContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View item = convertView;
        if (item == null) {
            item = inflater.inflate(R.layout.effect_palette_item, null);
        }
        
        EffectItem effectItem = (EffectItem) getItem(position);
        final EffectItemView view = (EffectItemView) item.findViewById(R.id.effectIcon);
        if (view != null) {
            if (effectItem != null) {
                view.setStateDrawable(effectItem.icon);
            }
            view.rotateTo(layer.orientation);
        }
        view.setChecked(effectItem.checked);
        return item;
    }
    
    /**
     * Another old list object is emptied in place, which also empties it for any other holder. The
     * new list is kept by reference, not copied.
     */
    public void setItems(ArrayList<EffectItem> items) {
        if (this.items != items && this.items.size() > 0) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * Items whose id equals selected get the bit set and drop out of the visible positions; an
     * item matching unselected has the bit flipped by XOR. If both ids are equal the first test
     * wins.
     */
    public void updateFlags(int selected, int unselected) {
        final int category = 1 << layer.columns * 4;
        for (int index = 0; index < items.size(); index++) {
            EffectItem item = items.get(index);
            if (item.id == selected) {
                item.flags |= category;
            } else if (item.id == unselected) {
                item.flags ^= category;
            }
        }
    }
    
    public void setSelected(int pos) {
        // With selectedIndex at -1, getItem finds nothing, so a first selection unchecks no item.
        EffectItem item = (EffectItem) getItem(selectedIndex);
        if (selectedIndex >= 0 && item != null) {
            item.checked = false;
        }
        selectedIndex = pos;
        item = (EffectItem) getItem(selectedIndex);
        if (item != null) {
            item.checked = true;
        }
        // Rebinding the rows makes getView apply the new checked flags.
        notifyDataSetChanged();
    }
    
    public void clearSelection() {
        // Runs only when something was selected, and then unchecks every item, hidden ones
        // included.
        if (selectedIndex >= 0) {
            selectedIndex = -1;
            for (Iterator<EffectItem> i = items.iterator(); i.hasNext(); ) {
                EffectItem item = i.next();
                item.checked = false;
            }
            notifyDataSetChanged();
        }
    }
}
