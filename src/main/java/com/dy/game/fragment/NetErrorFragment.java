/*
 * Shows the network-error layout and hands clicks on its `btn_sure` button to the listener given
 * to the constructor.
 */
package com.dy.game.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ym.game.R;

/*
 * 网络错误页面
 */
public class NetErrorFragment extends Fragment {
	protected static final String TAG = "NetErrorFragment";
	private View.OnClickListener onclick;

	public NetErrorFragment(View.OnClickListener onclick) {
		this.onclick = onclick;
	}

	/**
	 * With this constructor `onclick` stays null, so `btn_sure` gets a null listener.
	 */
	public NetErrorFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ttw_refresh, null);
		view.findViewById(R.id.btn_sure).setOnClickListener(onclick);
		return view;
	}
}
