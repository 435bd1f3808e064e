/*
 * Base for settings-style list screens: the subclass fills mAdapter in createItem, and clicks are
 * turned into onListItemClick calls carrying the item object.
 */
package com.ixrinix.app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrinix.R;
import com.ixrinix.app.adapter.CommItemAdapter;

/**
 * Title-bar screen holding a CommItemAdapter list. Clicks on an item reach onListItemClick with
 * the item's own index as given in createItem.
 */
public abstract class BaseItemListActivity extends BaseTitleBar {
	protected CommItemAdapter mAdapter;

	protected abstract void createItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_listact_withpadding);
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new CommItemAdapter(mContext);
		// createItem runs after mAdapter exists and before the list is given it, so the items
		// added there are what the list first shows.
		createItem();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = mAdapter.getItem(position);
				// A row whose adapter entry is not a CommItemAdapter.Item produces no callback.
				if (item instanceof CommItemAdapter.Item) {
					onListItemClick(parent, view, (CommItemAdapter.Item) item, ((CommItemAdapter.Item) item).mIndex, id);
				}
			}
		});
	}

	/**
	 * Does nothing by default; subclasses override it to handle item clicks.
	 */
	protected void onListItemClick(AdapterView<?> parent, View view, CommItemAdapter.Item item, int position, long id) {
	}
}
