/*
 * Shows one page of the server-opening table in a list. initView builds the views and keeps the
 * inflater, and initData, which uses them, reads the page number from the arguments, fetches the
 * table off the main thread and picks the adapter. Page 0 shows the lists under d1 then d2 merged;
 * any other page shows the list under d3.
 */
package com.dy.game.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dy.game.adapter.MainloadFragmentAdapter;
import com.dy.game.adapter.MainloadTableStartOringAdapter;
import com.dy.game.adapter.MainloadTableStarttedAdapter;
import com.dy.game.entity.GameMainload;
import com.dy.game.util.GetDataImpl;
import com.ym.game.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 开服表：第 0 页即将开服（今天稍后、以后），第 1 页已开服
 */
public class MainLoadFragment extends BaseFragment {
	private LayoutInflater inflater;
	private ListView lv;
	private Context ctx;

	@Override
	protected View initView(LayoutInflater inflater) {
		// Kept because the row adapters are built later, in onPostExecute.
		this.inflater = inflater;
		ctx = getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.ttw_mainload_list, null);
		content = view.findViewById(R.id.content);
		loading = view.findViewById(R.id.loading);
		iv_loading = view.findViewById(R.id.iv_loadding);
		lv = (ListView) view.findViewById(R.id.lv_mainload);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Set by whoever creates this fragment under FRAGMENT_MARK; 0 selects the starting-soon
		// page.
		final int position = getArguments().getInt(MainloadFragmentAdapter.FRAGMENT_MARK);
		showloadding();
		new AsyncTask<Void, Void, Map<String, List<GameMainload>>>() {
			@Override
			protected Map<String, List<GameMainload>> doInBackground(Void... params) {
				return GetDataImpl.getInstance(ctx).getGameMainloads();
			}

			@Override
			protected void onPostExecute(Map<String, List<GameMainload>> result) {
				dismissloadding();
				// On a failed fetch the spinner is gone and the list is left without an adapter.
				if (result == null) {
					return;
				}
				if (position == 0) {
					List<GameMainload> starting = new ArrayList<GameMainload>();
					// Missing keys are skipped; for example d1 with two entries and no d2 gives
					// two rows, in d1's order.
					for (String key : new String[] { "d1", "d2" }) {
						if (result.get(key) != null) {
							starting.addAll(result.get(key));
						}
					}
					lv.setAdapter(new MainloadTableStartOringAdapter(inflater, ctx, starting));
				} else {
					lv.setAdapter(new MainloadTableStarttedAdapter(inflater, ctx, result.get("d3")));
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
	}
}
