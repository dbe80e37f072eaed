/*
 * Turns the host fragment's list of string resources into list rows, reading `host.strings` on
 * each call rather than keeping a copy. Each row shows the key, the default text and the user's
 * translation. When no user translation is entered, the existing translation is shown as a hint
 * instead. Row backgrounds alternate by position, and the label strip is coloured by whether the
 * user string has any non-whitespace text.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;

class ResourceListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;

	final ListFragment host;

	/**
	 * The host must already be attached to an activity, because the inflater is taken from
	 * `getActivity()` here.
	 */
	public ResourceListAdapter(ListFragment f)
	{
		host = f;
		inflater = (LayoutInflater) host.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return host.strings.size();
	}

	@Override
	public Object getItem(int position)
	{
		return host.strings.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated only when the list has no recycled view to reuse; every field
		// below is rewritten so a reused row shows nothing from its previous item.
		if ( convertView == null )
			convertView = inflater.inflate(R.layout.l10n_resources_listview_item,
					null);

		StringRes str = (StringRes) getItem(position);
		if ( str != null )
		{
			View rowLabel = convertView.findViewById(R.id.row_label);

			// The colour is set on every bind because recycled rows keep their old colour; for
			// example, position 4 gets dark gray and position 5 gets black.
			if ( position % 2 == 0 )
				convertView.setBackgroundColor(Color.DKGRAY);
			else
				convertView.setBackgroundColor(Color.BLACK);

			TextView keyTv = (TextView) convertView.findViewById(R.id.key_string);
			TextView defTv = (TextView) convertView.findViewById(R.id.def_string);
			TextView usrTv = (TextView) convertView.findViewById(R.id.user_string);

			keyTv.setText(str.getName());
			defTv.setText(str.getDefaultString());

			// This emptiness test differs from the label test below: a whitespace-only user string
			// such as "  " is shown as text here but still gets the gray label.
			if ( str.getUserTranslation() == null || str.getUserTranslation().length() <= 0 )
			{
				// Clearing the text is needed so the hint is visible and a reused row does not
				// keep the previous item's translation.
				usrTv.setText(null);
				usrTv.setHint(str.getTranslation());
			}
			else
				usrTv.setText(str.getUserTranslation());

			// rows with a non-blank user string get a highlighted label
			if ( str.getUserTranslation() == null || str.getUserTranslation().matches("\\s*") )
				rowLabel.setBackgroundColor(Color.GRAY);
			else
				rowLabel.setBackgroundColor(host.getResources().getColor(R.color.l10n_resource_user_color2));

		}

		return convertView;
	}

}
