/*
 * Lets a user report a group by choosing a reason from a GmqMenuDialog that lists each
 * ReportType's description. The chosen row position indexes back into the same list to get the
 * type code. That code is sent with the account's auth tokens and the group id through
 * HttpRequestHelper.startGetting to the group-report endpoint. A loading dialog covers the request
 * and is cancelled on success or error, and the outcome is shown as a tip.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;

import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup.ReportType;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog.Callback;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportGroupDialog {
	private static final String URL_GROUP_REPORT = ServerCfg.HOST
			+ "/mobi/v6/group/report_group.json";

	private Activity _activity = null;
	private GmqMenuDialog _dialog = null;
	private List<ReportType> _list = null;
	private String _groupId = null;

	public ReportGroupDialog(Activity activity, String groupId,
			List<ReportType> list) {
		_activity = activity;
		_list = list;
		_groupId = groupId;

		init();
	}

	public void show() {
		_dialog.show();
	}

	private void init() {
		List<String> strList = new ArrayList<String>();
		// Rows are built in list order, so row position i maps back to _list.get(i).
		for (int i = 0; i < _list.size(); i++) {
			strList.add(_list.get(i).desc);
		}
		_dialog = new GmqMenuDialog(_activity, "举报该群", strList,
				new Callback() {
					@Override
					public void onItemClick(int position) {
						report(_list.get(position).type);
					}

					@Override
					public void onCancel() {
					}

				});
	}

	private void report(final String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		LoginBusiness loginBusiness = new LoginBusiness(_activity);
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("groupId", _groupId);
		params.put("type", type);

		GmqLoadingDialog.create(_activity);

		new HttpRequestHelper(_activity, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				// The type goes into the event label; for example, type "2" records "from_2".
				MtaNewCfg.count(_activity, "v210_group_report", "from_" + type);
				Tip.show(_activity, R.string.gms_report_success);
				GmqLoadingDialog.cancel();
			}

			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				// Return code 38 shows the already-reported tip; every other error shows the
				// network-exception tip.
				if (ret == 38) {
					Tip.show(_activity, R.string.gms_had_reported);
				} else {
					Tip.show(_activity, R.string.network_exception);
				}
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		}).startGetting(URL_GROUP_REPORT, params);

	}

}
