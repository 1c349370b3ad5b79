/*
 * Helpers for a topic detail screen. Images load through one CachedImageLoader backed by a
 * WebCache, and follower icons are inserted into a LinearLayout in index order as each one
 * arrives. The edit and post screens open through FunctionControlBusiness gates, and a share popup
 * is filled and shown. Reporting runs as a chain: initPostReportList refills reportEntitys from
 * backend config, showReportDialog lists their names, and report sends the chosen entry's id with
 * the account tokens. A Handler turns the result code into a tip.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopAddPostLogic;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailLogic {
	private static final String TAG = TopicDetailLogic.class.getSimpleName();
	/**
	 * Side length in dp of each follower icon, turned into pixels by dip2px; at density 2.0 this
	 * gives (int)(40 * 2 + 0.5) = 80 px.
	 */
	public final int FUCUS_ICON = 40;
	private Activity _activity;
	private CachedImageLoader _imageLoader;
	private WebCache _webCache;

	private static final String URL_REPORT = "/mobi/v4/topic/report_topic.json";
	private List<ReportEntity> reportEntitys = new ArrayList<ReportEntity>();

	public TopicDetailLogic(Activity activity) {
		_activity = activity;
		_imageLoader = new CachedImageLoader();
		WebCacheCfg webCacheCfg = WebCacheCfg.getInstance();
		// Bitmaps fetched by both image methods are looked up in and stored into this named cache.
		_webCache = webCacheCfg.getWebCache(_activity,
				"type_cache_post_small_img");

	}

	public void showImage(final ImageView mImageView, String url) {
		// The placeholder background stays visible until onSucc sets the bitmap; a failed load
		// leaves only the placeholder.
		mImageView.setBackgroundResource(R.drawable.headback);
		_imageLoader.loadImage(url, _webCache,
				new CachedImageLoader.Callback() {
					@Override
					public void onSucc(String url, Bitmap bitmap) {

						mImageView.setImageBitmap(bitmap);
					}

					@Override
					public void onProgress(String url, int precent) {
					}

					@Override
					public void onFail(String url) {
					}
				});
	}

	public void addFocusIconList(final LinearLayout layout, String url,
			final int index) {
		LayoutInflater inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and only added to the layout inside onSucc, so an icon whose
		// image fails to load never appears.
		final View view = inflater.inflate(
				R.layout.item_topic_detail_author_icon, null);
		_imageLoader.loadImage(url, _webCache,
				new CachedImageLoader.Callback() {
					@Override
					public void onSucc(String url, Bitmap bitmap) {
						SwitchLogger.d(TAG, "get pic susccess,the url :" + url
								+ "  " + layout.getChildCount());
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								dip2px(_activity, FUCUS_ICON),
								dip2px(_activity, FUCUS_ICON));
						ImageView imageView = (ImageView) view
								.findViewById(R.id.topic_detail_author_icon);
						ImageView imageViewRes = (ImageView) view
								.findViewById(R.id.topic_detail_author_res);

						// Only the icon at index 0 shows the extra marker image and gets the
						// smaller left margin; margins here are raw pixels, not dp.
						if (index != 0) {
							lp.leftMargin = 12;
							lp.topMargin = 5;
							imageViewRes.setVisibility(View.GONE);
						} else {
							lp.leftMargin = 5;
							lp.topMargin = 5;
							imageViewRes.setVisibility(View.VISIBLE);
						}
						imageView.setPadding(2, 2, 2, 2);
						imageView.setImageBitmap(bitmap);
						imageView.setLayoutParams(lp);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Views are added when each image finishes loading, so the insert
						// position is taken from the icons already present to keep index order.
						view.setTag(index);
						// Example: children tagged 0 and 3 are present and index 2 arrives. pos
						// starts at min(2, 2) = 2, the loop hits tag 3 at i = 1 and sets pos = 1,
						// giving the order 0, 2, 3. If no larger tag exists, pos stays min(index,
						// childCount), which appends at the end. Children without an Integer tag
						// are skipped.
						int pos = Math.min(index, layout.getChildCount());
						for (int i = 0; i < layout.getChildCount(); i++) {
							Object tag = layout.getChildAt(i).getTag();
							if (tag instanceof Integer && (Integer) tag > index) {
								pos = i;
								break;
							}
						}
						layout.addView(view, pos);
					}

					@Override
					public void onProgress(String url, int precent) {
					}

					@Override
					public void onFail(String url) {
					}
				});

	}

	/**
	 * A null entity does nothing. The Runnable runs only if FunctionControlBusiness lets it. The
	 * activity must be a TopicDetailActivity because of the cast, and request code 1002 marks the
	 * edit result.
	 */
	public void editTopic(final MainTopicEntity topicEntity) {
		if (topicEntity != null) {
			FunctionControlBusiness.getInstance().goEditTopic(_activity,
					new Runnable() {

						@Override
						public void run() {
							// 跳转到圈子编辑页
							TopicNextEntity entity = new TopicNextEntity(
									topicEntity.getTopicTitle(),
									topicEntity.getContent());

							if (topicEntity.isHasAttachMent()) {
								List<String> topicImgList = new ArrayList<String>();
								// Only the first attachment's small image is passed to the edit
								// screen.
								topicImgList.add(topicEntity
										.getImgEntitys().get(0)
										.getImage_small());
								entity.setTopicImgList(topicImgList);
							}
							SwitchLogger.d(TAG,
									"bigtags:" + topicEntity.getClassId());
							entity.setId(topicEntity.getTid());
							entity.setTypeId(topicEntity.getClassId());
							Intent intent = new Intent(_activity,
									TopicEditActivity.class);
							intent.putExtra("topicEntity", entity);
							intent.putExtra("is_create_topic", false);
							((TopicDetailActivity) _activity)
									.startActivityForResult(intent,
											1002);
						}
					});
			// Counted once goEditTopic returns, whether or not the Runnable ran.
			MtaNewCfg.count(_activity, "v180_topic_edit");
		}
	}

	/**
	 * Both the share content and the target URL are the topic page link built from the host and
	 * tid. The share title is the topic's content and the topic name is its title. A null entity
	 * shows nothing.
	 */
	public void showShareWindow(MainTopicEntity topicEntity,
			SharePopupWindow sharePopWindow) {
		if (topicEntity != null) {
			ShareParam param = new ShareParam();
			param.setTitle(topicEntity.getContent());
			param.setContent(ServerCfg.HOST + "/topic.html?id="
					+ topicEntity.getTid());
			param.setTargetUrl(ServerCfg.HOST + "/topic.html?id="
					+ topicEntity.getTid());

			if (topicEntity.isHasAttachMent()) {
				param.setImgUrl(topicEntity.getImgEntitys()
						.get(0).getImage_small());
			}
			param.setTopicName(topicEntity.getTopicTitle());
			sharePopWindow.setPostType(2,
					topicEntity.getTid());
			sharePopWindow.setHasShareToFriendsItem(true);
			// The share is recorded in preferences for this tid before the popup opens.
			TopicDetailSharePerferenceUtil
					.initPerferencesUtils(_activity).setTopicDetailShare(topicEntity.getTid());
			sharePopWindow.setShareParam(param);
			sharePopWindow.showPopWindow();
			MtaNewCfg.count(_activity, "v120_topic_share");
		}
	}

	public void followTopic(final MainTopicEntity topicData) {
		LoginBusiness business = new LoginBusiness(_activity);
		// A user who is not logged on gets the login dialog and nothing else happens.
		if (business == null || !business.isLogon()) {
			business.showLoginDialog(null);
			return;
		}

		if (topicData != null) {
			MtaNewCfg.count(_activity, "v180_topic_talk");
			final PostMyEntity stateEntity = topicData.getMyEntity();
			// A business thread with a non-null my-entity goes to the shop publishing flow. All
			// other topics open PostIndexActivity with the topic title, under request code 1004.
			if (stateEntity != null && topicData.isBusinessThread()) {
				ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(
						_activity, topicData.getClassId(), true,
						topicData.getTopicTitle(), true);
				return;
			} else {
				FunctionControlBusiness.getInstance().goPostGms(_activity,
						new Runnable() {

							@Override
							public void run() {
								// 跳转到发帖页
								Intent intent = new Intent(_activity,
										PostIndexActivity.class);
								intent.putExtra("topicTitle",
										topicData.getTopicTitle());
								_activity
										.startActivityForResult(intent,
												1004);
							}
						});
			}
		} else {
			// A null topic means the data has not arrived yet, so only a loading tip is shown.
			Tip.show(_activity, "圈子正在载入中...");
		}
	}

	/**
	 * 显示举报对话框
	 * 
	 * @param topicId
	 */
	public void showReportDialog(final String topicId) {
		// The list is rebuilt on every call; if it is empty at this check, a retry tip appears and
		// no dialog opens.
		initPostReportList();
		if (reportEntitys.size() < 1) {
			Tip.show(_activity, "获取举报信息失败，请重试~");
			return;
		}

		List<String> strList = new ArrayList<String>();

		for (int i = 0; i < reportEntitys.size(); i++) {
			strList.add(reportEntitys.get(i).name);
		}

		GmqMenuDialog mGmqMenuDlg = new GmqMenuDialog(_activity, "举 报",
				strList, new GmqMenuDialog.Callback() {

					@Override
					public void onItemClick(int index) {
						// The menu index equals the position in reportEntitys, because strList was
						// built in that same order.
						report(index, topicId);
					}

					@Override
					public void onCancel() {
					}
				});

		mGmqMenuDlg.show();
	}

	private void report(int index, String topicId) {
		// Result codes arrive here as message.what: 0 from onSuccess shows the success tip, and an
		// error code of 38 shows the already-reported tip. Any other error code shows nothing.
		// Tips are posted to the thread that created this Handler.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Tip.show(_activity, R.string.gms_report_success);
					break;
				case 38:
					Tip.show(_activity, R.string.gms_had_reported);
					break;
				default:
					break;
				}
			}
		};
		LoginBusiness business = new LoginBusiness(_activity);
		Account account = business.getAccount();
		String pauth = account.getPauth();
		String auth = account.getAuth();

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", topicId);
		// The report type sent is the id of the chosen entry, not its display name.
		params.put("type", reportEntitys.get(index).id);
		params.put("pauth", pauth);
		params.put("auth", auth);
		SwitchLogger.d(TAG, "report topic type:" + reportEntitys.get(index).id);

		HttpRequestHelper mHttpRequestHelper = new HttpRequestHelper(
				_activity, new HttpRequestHelper.Callback() {

					@Override
					public void onSuccess(Object obj) {
						SwitchLogger.e(TAG, "report response:" + obj);
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onError(int error) {
						handler.sendEmptyMessage(error);
					}

					@Override
					public Object doParse(JSONObject json)
							throws JSONException {
						return parseReport(json);
					}
				});

		mHttpRequestHelper.startGetting(ServerCfg.HOST + URL_REPORT, params);
	}

	/**
	 * Returns the response's "ret" field, or 0 if it is missing or not an int. onSuccess only logs
	 * this value and always sends message 0.
	 */
	private int parseReport(JSONObject json) {
		int ret = 0;
		try {
			ret = json.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Clears the list, then appends one ReportEntity(type, desc) for each report type in the mixed
	 * backend config. On failure a connection error tip is shown and the list stays empty.
	 */
	private void initPostReportList() {
		reportEntitys.clear();

		BackendCfgCenter bcf = BackendCfgCenter.getInstance(_activity);
		bcf.get(BackendCfgCenter.TYPE_CFG_MIX, new BackendCfgCenter.Callback() {

			@Override
			public void onSucc(int type, IBackendCfg bcfg) {
				BackendCfgMix bcm = (BackendCfgMix) bcfg;
				List<BackendCfgMix.ReportType> reportTypes = bcm.getReportTypeList();

				for (int i = 0; i < reportTypes.size(); i++) {
					BackendCfgMix.ReportType rt = reportTypes.get(i);
					reportEntitys.add(new ReportEntity(rt.type, rt.desc));
				}
			}

			@Override
			public void onFail(int type) {
				GmsDataMaker.showConnectedErrorTip(_activity);
			}
		});
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel; for example 15
	 * dp at density 1.5 gives 22.5 + 0.5 = 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reverse of dip2px with the same rounding: 80 px at density 2.0 gives (int)(40 + 0.5) = 40
	 * dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
