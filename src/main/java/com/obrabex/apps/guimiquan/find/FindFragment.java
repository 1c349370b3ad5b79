/*
 * Shows the Find tab and keeps a badge with the count of new friend-feed items in step with the
 * shared MessageData observable. The fragment registers as an observer in onCreate and unregisters
 * in onDestroy, so counts keep arriving while its view is torn down and rebuilt. update stores the
 * count in friendTrendNum, and showFriendTrendNum draws it only while a view exists. Both entries
 * first require login, and opening the friends' feed hands the shown count back to MessageData and
 * clears the badge before the activity starts.
 */
package com.obrabex.apps.guimiquan.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.MessageDataEntity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.friendTrends.FriendTrendsActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupActivity;
import com.obrabex.apps.guimishuo.R;

import java.util.Observable;
import java.util.Observer;

/**
 * The Find tab: the friends' feed (with the count of new items from the polled message counts)
 * and my groups, both for logged-in users, above the grid of private groups, girls' class,
 * period helper, hairstyles and feedback (the grid's adapter opens those itself).
 */
public class FindFragment extends Fragment implements View.OnClickListener, Observer {

	/**
	 * Null between onDestroyView and the next onCreateView; showFriendTrendNum checks it, so an
	 * update arriving then is only stored.
	 */
	private View view;
	private TextView friendTrendNumTxt;
	/**
	 * Last count received from MessageData; it outlives the view and is redrawn by onCreateView.
	 */
	private int friendTrendNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here rather than in onCreateView so counts are tracked even with no view;
		// paired with deleteObserver in onDestroy.
		MessageData.instance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_find, container, false);
		view.findViewById(R.id.fragment_find_layout_friend_trend).setOnClickListener(this);
		view.findViewById(R.id.fragment_find_layout_group).setOnClickListener(this);
		friendTrendNumTxt = (TextView) view.findViewById(R.id.fragment_find_txt_friend_trend);
		GridView gridView = (GridView) view.findViewById(R.id.fragment_find_gridview);
		gridView.setAdapter(new FindItemGridViewAdapter(getActivity()));
		// Draws the stored count on the new view, since updates may have come while there was
		// none.
		showFriendTrendNum();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
	}

	@Override
	public void onDestroy() {
		MessageData.instance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any tap checks login first; when logged out only the login dialog appears and nothing
		// opens.
		LoginBusiness loginBusiness = new LoginBusiness(getActivity());
		if (!loginBusiness.isLogon()) {
			loginBusiness.showLoginDialog(null);
			return;
		}
		switch (v.getId()) {
		case R.id.fragment_find_layout_friend_trend:
			// Only the count the badge showed is handed back, then the local count is zeroed and
			// the badge hidden.
			MessageData.instance().reduceFriendTrendNum(friendTrendNum);
			friendTrendNum = 0;
			showFriendTrendNum();
			startActivity(new Intent(getActivity(), FriendTrendsActivity.class));
			break;
		case R.id.fragment_find_layout_group:
			Intent intent = new Intent(getActivity(), MineGroupActivity.class);
			intent.putExtra(MineGroupActivity.INTENT_KEY_FROM, "from_find");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Data of any other type is ignored.
		if (data instanceof MessageDataEntity) {
			friendTrendNum = ((MessageDataEntity) data).getFriendTrendNum();
			showFriendTrendNum();
		}
	}

	private void showFriendTrendNum() {
		if (view == null) {
			return;
		}
		if (friendTrendNum > 0) {
			friendTrendNumTxt.setVisibility(View.VISIBLE);
			// A count over 99 shows "99+" (150 gives "99+", 42 gives "42"); zero or less hides the
			// badge.
			friendTrendNumTxt.setText(friendTrendNum > 99 ? "99+" : String.valueOf(friendTrendNum));
		} else {
			friendTrendNumTxt.setVisibility(View.GONE);
		}
	}
}
