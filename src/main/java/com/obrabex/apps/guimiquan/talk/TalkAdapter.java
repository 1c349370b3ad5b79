/*
 * Binds a chat conversation, held as a list of TalkListItem, to a ListView. getItemViewType maps
 * each item's kind and message type to one of thirteen layouts, and getView sends it to a matching
 * process method. That method reuses the holder kept in a recycled view's tag, or builds a new
 * one, then fills in name, avatar, content and send state and wires clicks to the Callback, links,
 * the picture viewer or audio playback. Avatars and remote pictures load through one
 * CachedImageLoader backed by two WebCaches, and local pictures are decoded, shrunk and kept in a
 * six-entry LruCache. Audio state lives in _currentAudioPlayCommand: a click cancels whatever is
 * playing, each bind redraws the sound icon from that field, and finishing a friend clip heard for
 * the first time chains into the next unplayed friend clip.
 */
package com.obrabex.apps.guimiquan.talk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendAudioItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendGifItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendPicItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendShareItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviFriendTextItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfAudioItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfGifItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfPicItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfShareItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviMyselfTextItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviTimeItemView;
import com.obrabex.apps.guimiquan.talk.view.item.TviTipItemView;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.task.CachedImageLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The adapter keeps the caller's list by reference and reads it live in getCount and getItem, so
 * the caller must call notifyDataSetChanged after each change to it.
 */
public class TalkAdapter extends BaseAdapter {

	private static final String LOG_TAG = TalkAdapter.class.getSimpleName();

	/**
	 * Must equal the number of distinct TALK_VIEW_TYPE_* values. ListView keeps one recycle pool
	 * per type and requires every type to be below this count.
	 */
	private static final int TALK_VIEW_TYPE_COUNT = 13;

	/**
	 * Type ids run from 0 to 12 with no gaps. Each id owns one holder class, so a convertView
	 * handed back for a given type always carries the holder class that its process method casts
	 * the tag to.
	 */
	private static final int TALK_VIEW_TYPE_TIP = 0;
	private static final int TALK_VIEW_TYPE_TIME = 1;
	private static final int TALK_VIEW_TYPE_MYSELF_PIC = 2;
	private static final int TALK_VIEW_TYPE_MYSELF_TEXT = 3;
	private static final int TALK_VIEW_TYPE_FRIEND_PIC = 4;
	private static final int TALK_VIEW_TYPE_FRIEND_TEXT = 5;
	private static final int TALK_VIEW_TYPE_MYSELE_SHARE = 6;
	private static final int TALK_VIEW_TYPE_FRIEND_SHARE = 7;
	private static final int TALK_VIEW_TYPE_MYSELE_AUDIO = 8;
	private static final int TALK_VIEW_TYPE_FRIEND_AUDIO = 9;
	private static final int TALK_VIEW_TYPE_SYS = 10;
	private static final int TALK_VIEW_TYPE_MYSELF_GIF = 11;
	private static final int TALK_VIEW_TYPE_FRIEND_GIF = 12;
	
	/**
	 * Events passed to the hosting screen: a resend request, an avatar click with the sender's
	 * uid, and the first playback of a friend's audio clip, which lets the host mark the clip as
	 * played.
	 */
	public static interface Callback {
		void onResendClicked(TalkListItem tli);
		void onIconClicked(String uid);
		void onAudioPlayed(TalkListItem tli);
	}

	private Activity _context;
	/**
	 * The caller's own list, not a copy. Positions passed to getView index straight into it.
	 */
	private LinkedList<TalkListItem> _tliList;
	
	private CachedImageLoader _cachedImageLoader;
	/**
	 * Cache for avatar images. showIcon uses it for sender icons and for share thumbnails.
	 */
	private WebCache _userHeadWebCache;
	/**
	 * Cache for chat pictures loaded from the server at the small size.
	 */
	private WebCache _talkPicWebCache;
	/**
	 * With the default sizeOf of 1 per entry, this holds at most six shrunk local pictures, keyed
	 * by the local file path stored in the message body.
	 */
	private LruCache<String, Bitmap> _lruBitmapCache;
	private Callback _callback;
	/**
	 * Downloads and holds audio files keyed by their full CDN URL. hasAudio tells whether a file
	 * is ready, and getAudio either starts a download or hands back the file.
	 */
	private AudioModel _audioModel;

	/**
	 * Most click listeners call the callback without a null check, so callback should be non-null.
	 */
	public TalkAdapter(Activity context,
			LinkedList<TalkListItem> tliList, Callback callback) {
		this._context = context;
		this._tliList = tliList;
		_callback = callback;
		_userHeadWebCache = WebCacheCfg.getInstance().getWebCache(_context, 
				"type_cache_user_head_img");
		_talkPicWebCache = WebCacheCfg.getInstance().getWebCache(_context, 
				"type_talk_pic");
		
		_audioModel = AudioModel.getInstance(_context);
		
		_cachedImageLoader = new CachedImageLoader();
		
		_lruBitmapCache = new LruCache<String, Bitmap>(6);
	}

	@Override
	public int getCount() {
		return _tliList.size();
	}

	@Override
	public Object getItem(int position) {
		return _tliList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted in front of a row.
		return position;
	}

	/**
	 * A null or empty URL leaves the image the view already has. Failure and progress are ignored,
	 * so on failure the holder's default image stays in place.
	 */
	private void showIcon(final ImageView iconView, String iconUrl) {
		if (iconUrl == null || iconUrl.length() <= 0) {
			return;
		}
		_cachedImageLoader.loadImage(iconUrl, _userHeadWebCache, new CachedImageLoader.Callback() {
			
			@Override
			public void onSucc(String url, Bitmap bitmap) {
				iconView.setImageBitmap(bitmap);
			}
			
			@Override
			public void onProgress(String url, int progress) {

			}
			
			@Override
			public void onFail(String url) {

			}
		});
	}
	
	/**
	 * Both own and friend rows report tmi.fromUid, the sender of that message.
	 */
	private void bindIconListener(ImageView iconView, final TalkListItem tli) {
		
		iconView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_callback.onIconClicked(tli.tmi.fromUid);
			}
		});
	}
	
	/**
	 * Send-state rules for text-like rows: state 2 shows the spinner, state 1 shows the resend
	 * button, which calls onResendClicked, and any other state hides both.
	 */
	private void handleTextState(ImageView resendView, ProgressBar sendingBar, final TalkListItem tli) {
		if (2 == tli.tmi.msgState) {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.VISIBLE);
		} else if (1 == tli.tmi.msgState) {
			resendView.setVisibility(View.VISIBLE);
			sendingBar.setVisibility(View.GONE);
			resendView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_callback.onResendClicked(tli);
				}
			});
		} else {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same idea as handleTextState, but state 3 also counts as sending and state 4 also counts as
	 * failed. These two states belong to pictures still held as local files.
	 */
	private void handlePicState(ImageView resendView, ProgressBar sendingBar, final TalkListItem tli) {
		if (2 == tli.tmi.msgState
				|| 3 == tli.tmi.msgState) {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.VISIBLE);
		} else if (1 == tli.tmi.msgState
				|| 4 == tli.tmi.msgState) {
			resendView.setVisibility(View.VISIBLE);
			sendingBar.setVisibility(View.GONE);
			resendView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_callback.onResendClicked(tli);
				}
			});
		} else {
			resendView.setVisibility(View.GONE);
			sendingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The message body is JSON parsed by TalkGifData. If parsing fails, the gif view is left as
	 * reset made it, while name, avatar and send state are still bound.
	 */
	private View processMyselfGifView(View convertView, final TalkListItem tli){
		TviMyselfGifItemView mgiv = null;
		if(convertView != null) {
			// A recycled view's tag is the holder set when that view was created below. reset
			// clears what the previous row left in it before this row is bound.
			mgiv = (TviMyselfGifItemView)convertView.getTag();
			mgiv.reset();
		} else {
			mgiv = new TviMyselfGifItemView(_context);
			convertView = mgiv.view;
			convertView.setTag(mgiv);
		}
		
		setName(tli, mgiv.nameTxt);
		
		// Parsed again on every bind, since nothing is cached per item.
		TalkGifData talkGifData = TalkGifData.createFromJson(tli.tmi.msg);
		
		if (talkGifData != null) {
			SmileBusiness.getGifParse(_context).showGif(talkGifData.getGif(), mgiv.gifView, R.drawable.gif_default);
		}
		
		showIcon(mgiv.iconImg, tli.icon);
		
		bindIconListener(mgiv.iconImg, tli);
		
		handleTextState(mgiv.resendImg, mgiv.sendingBar, tli);
		
		return convertView;
	}
	
	/**
	 * Mirrors processMyselfGifView using the friend-side holder, including the same text
	 * send-state rules.
	 */
	private View processFriendGifView(View convertView, final TalkListItem tli){
		TviFriendGifItemView mfiv = null;
		if(convertView != null) {
			mfiv = (TviFriendGifItemView)convertView.getTag();
			mfiv.reset();
		} else {
			mfiv = new TviFriendGifItemView(_context);
			convertView = mfiv.view;
			convertView.setTag(mfiv);
		}
		
		setName(tli, mfiv.nameTxt);
		
		TalkGifData talkGifData = TalkGifData.createFromJson(tli.tmi.msg);
		
		if (talkGifData != null) {
			SmileBusiness.getGifParse(_context).showGif(talkGifData.getGif(), mfiv.gifView, R.drawable.gif_default);
		}
		
		showIcon(mfiv.iconImg, tli.icon);
		
		bindIconListener(mfiv.iconImg, tli);
		
		handleTextState(mfiv.resendImg, mfiv.sendingBar, tli);
		
		return convertView;
	}
	
	/**
	 * The body is shown as text with smile images parsed from it. The width cap keeps the bubble
	 * from spanning the whole row.
	 */
	private View processMyselfTextView(View convertView, final TalkListItem tli) {
		TviMyselfTextItemView mtiv = null;
		if (convertView != null) {
			mtiv = (TviMyselfTextItemView) convertView.getTag();
			mtiv.reset();
		} else {
			mtiv = new TviMyselfTextItemView(_context);
			convertView = mtiv.view;
			convertView.setTag(mtiv);
		}
		
		setName(tli, mtiv.nameTxt);
		
		// The parser must be bound before appending, or the smile codes would show as plain text.
		mtiv.msgText.bindSmileParser(SmileBusiness.getSmileParser(_context));
		mtiv.msgText.appendSmileString(tli.tmi.msg);
		
		initTextMsgMaxWidth(mtiv.msgText);
		
		showIcon(mtiv.iconView, tli.icon);
		
		bindIconListener(mtiv.iconView, tli);

		handleTextState(mtiv.resendView, mtiv.sendingBar, tli);
		
		return convertView;
	}

	/**
	 * Hides the name when it is null or empty. Otherwise it shows the name with smiles rendered,
	 * since names may hold smile codes.
	 */
	private void setName(final TalkListItem tli, SmileTextView nameTxt) {
		if (tli.name == null || tli.name.length() <= 0) {
			nameTxt.setVisibility(View.GONE);
		} else {
			nameTxt.setVisibility(View.VISIBLE);
			nameTxt.bindSmileParser(SmileBusiness.getSmileParser(_context));
			nameTxt.setText(tli.name);		
			nameTxt.showSmile();
		}
	}

	private void initTextMsgMaxWidth(TextView msgText) {
		int screenWidth = DeviceInfo.getScreenWidth(_context);
		// For example, a 1080 px wide screen gives a cap of 1080 * 3 / 5 = 648 px.
		int maxWidth = screenWidth * 3 / 5;
		msgText.setMaxWidth(maxWidth);
	}
	
	/**
	 * Called only after a remote thumbnail has loaded. The click builds three addresses from the
	 * server-relative path: the size-1 thumbnail, a larger size picked for the device, and the
	 * full picture behind the CDN prefix. It then opens the viewer on that single picture at index
	 * 0.
	 */
	private void bindPicListenerUrl(ImageView pic, final String originalUrl) {
		pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String smallUrl = GmqUrlUtil.getSizeUrl(originalUrl, 1);
				int sizeType = GmqUrlUtil.getBigPictureSizeType(_context);				
				String middleUrl = GmqUrlUtil.getSizeUrl(originalUrl, sizeType);
				
				WebCache talkWebCache = WebCacheCfg.getInstance().getWebCache(_context, "type_talk_pic");
				
				PictureBrowserDataEntity pbde = new PictureBrowserDataEntity(smallUrl, middleUrl, ServerCfg.CDN + originalUrl, 0, 0, talkWebCache);
				LinkedList<PictureBrowserDataEntity> list = new LinkedList<PictureBrowserDataEntity>();
				list.add(pbde);
				
				showImageViewDialog(_context, list, 0);		
			}
		});
		
		// Returning false reports the long click as not consumed. Setting the listener also
		// replaces any long-click listener the recycled view had from an earlier row.
		pic.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});	
	}
	
	/**
	 * Bound while a remote thumbnail is still loading, so a click only shows a tip until
	 * showPicFromUrl swaps in the real listener.
	 */
	private void bindPicListenerLoading(ImageView pic) {
		pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Tip.show(_context, "图片正在加载中");			
			}
		});
		
		pic.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});	
	}
	
	/**
	 * Both bitmaps are null when the local file no longer exists, and then a click only shows a
	 * tip. The callers shown pass the same shrunk bitmap for both the preview and the detail
	 * image.
	 */
	private void bindPicListenerBitmap(ImageView pic, final Bitmap compressed, final Bitmap original) {
		pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (compressed == null || original == null) {
					Tip.show(_context, "该图片已经不存在");
					return;
				}
				
				Drawable defDrawable = new BitmapDrawable(compressed);
				Drawable detailDrawable = new BitmapDrawable(original);
				PictureBrowserDataEntity pbde = new PictureBrowserDataEntity(defDrawable, detailDrawable);
				LinkedList<PictureBrowserDataEntity> list = new LinkedList<PictureBrowserDataEntity>();
				list.add(pbde);
				
				showImageViewDialog(_context, list, 0);						
			}
		});
		
		pic.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});				
	}

	/**
	 * The soft keyboard is hidden first so it does not sit over the picture viewer.
	 */
	private void showImageViewDialog(Activity context,
			final List<PictureBrowserDataEntity> lists, final int position) {
		SoftInputBusiness business = new SoftInputBusiness(context);
		business.hideSoftInput(context);		
		
		ImageViewerDialog gallery = new ImageViewerDialog(context, lists, position);
		gallery.show();
	}
	
	/**
	 * The share payload is parsed by TalkShareData.create. Only when parsing succeeds are the
	 * text, thumbnail and whole-row click bound; the click opens the share URL through
	 * LinkFactory.
	 */
	private View processMySelfShareView(View convertView, final TalkListItem tli) {
		TviMyselfShareItemView msiv = null;
		if (convertView != null) {
			msiv = (TviMyselfShareItemView) convertView.getTag();
			msiv.reset();
		} else {
			msiv = new TviMyselfShareItemView(_context);
			convertView = msiv.view;
			convertView.setTag(msiv);
		}
		
		setName(tli, msiv.nameTxt);
		
		showIcon(msiv.iconView, tli.icon);
		
		bindIconListener(msiv.iconView, tli);
		
		handleTextState(msiv.resendView, msiv.sendingBar, tli);
		
		final TalkShareData shareData = TalkShareData.create(tli.tmi.msg);
		if (shareData != null) {
		
			msiv.msgTxt.bindSmileParser(SmileBusiness.getSmileParser(_context));
			msiv.msgTxt.appendSmileString(shareData.getShareMsg());
			
			// The share thumbnail reuses the avatar path and so the avatar WebCache.
			showIcon(msiv.picImg, shareData.getShareIcon());
			
			msiv.view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LinkFactory.execute(_context, shareData.getShareUrl());
				}
			});
			
			msiv.view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});	
		}
		
		return convertView;
	}

	/**
	 * In states 0, 1 and 2 the body is a server path and the picture is loaded remotely. Any other
	 * state treats the body as a local file, which is decoded once, shrunk, cached by path and
	 * then reused on later binds.
	 */
	private View processMyselfPicView(View convertView, final TalkListItem tli) {
		TviMyselfPicItemView mpiv = null;
		if (convertView != null) {
			mpiv = (TviMyselfPicItemView) convertView.getTag();
			mpiv.reset();
		} else {
			mpiv = new TviMyselfPicItemView(_context);
			convertView = mpiv.view;
			convertView.setTag(mpiv);
		}
		
		setName(tli, mpiv.nameTxt);
		
		showIcon(mpiv.iconView, tli.icon);
		
		bindIconListener(mpiv.iconView, tli);
		
		// states other than 0, 1 and 2 keep the picture as a local file path
		if (2 != tli.tmi.msgState
				&& 1 != tli.tmi.msgState
				&& 0 != tli.tmi.msgState) {
					
			SwitchLogger.d(LOG_TAG, "msgId=" + tli.tmi.msgId + ",msgState=" + tli.tmi.msgState + ", load pic from local," +
					"pic path=" + tli.tmi.msg + ",msgType=" + tli.tmi.msgType + ",fromUid=" + tli.tmi.fromUid + ",toUid=" + tli.tmi.toUid);
			// Clearing the tag makes a remote load still pending for an earlier row in this
			// recycled view fail its identity check in showPicFromUrl, so it cannot overwrite this
			// local picture.
			mpiv.picView.setTag(null);
			Bitmap cachedBitmap = _lruBitmapCache.get(tli.tmi.msg);
			if (cachedBitmap != null) {
				mpiv.picView.setImageBitmap(cachedBitmap);
				bindPicListenerBitmap(mpiv.picView, cachedBitmap, cachedBitmap);
			} else {
				File picFile = new File(tli.tmi.msg);
				if (picFile.exists()) {
					Bitmap bm = BitmapUtil.getSuitableBitmap(picFile);
					if (bm != null) {
						// The shrunk copy, not the full decode, is displayed, cached and opened in
						// the viewer. If decoding or shrinking returns null, nothing is shown and
						// no listener is bound.
						Bitmap compressBm = BitmapUtil.compressBitmapByResolution(bm, 200, 200);
						if (compressBm != null) {
							mpiv.picView.setImageBitmap(compressBm);
							bindPicListenerBitmap(mpiv.picView, compressBm, compressBm);
							// Keyed by path, so scrolling back to this row hits the cache instead
							// of decoding the file again.
							_lruBitmapCache.put(tli.tmi.msg, compressBm);
						}
					}
				} else {
					// The file is gone: the picture stays as reset left it, and a click reports
					// that it no longer exists.
					bindPicListenerBitmap(mpiv.picView, null, null);
				}
			}
		} else {
			SwitchLogger.d(LOG_TAG, "msgId=" + tli.tmi.msgId + ",msgState=" + tli.tmi.msgState + ", load pic from url,url=" + tli.tmi.msg + 
					",msgType=" + tli.tmi.msgType + ",fromUid=" + tli.tmi.fromUid + ",toUid=" + tli.tmi.toUid);

			showPicFromUrl(mpiv.picView, tli);
		}
		
		handlePicState(mpiv.resendView, mpiv.sendingBar, tli);

		return convertView;
	}

	/**
	 * Tagging the view with the item lets the async callback check that the view still shows this
	 * item before drawing. Until the load succeeds, a click only shows the loading tip; afterwards
	 * it opens the viewer. On failure the loading listener stays.
	 */
	private void showPicFromUrl(final ImageView picView, final TalkListItem tli) {
		bindPicListenerLoading(picView);
		picView.setTag(tli);
		
		// Size type 1 is the small variant used in the list. The viewer asks for larger sizes on
		// click.
		String smallSizeUrl = GmqUrlUtil.getSizeUrl(tli.tmi.msg, 1);
		_cachedImageLoader.loadImage(smallSizeUrl, _talkPicWebCache, new CachedImageLoader.Callback() {
			
			@Override
			public void onSucc(String url, Bitmap bitmap) {
				SwitchLogger.d(LOG_TAG, "load pic succ, url=" + url);
				// Identity comparison: a recycled view now tagged with another item, or with null,
				// drops this result.
				if (picView.getTag() != tli) {
					return;
				}
				picView.setImageBitmap(bitmap);
				bindPicListenerUrl(picView, tli.tmi.msg);
			}
			
			@Override
			public void onProgress(String url, int progress) {

			}
			
			@Override
			public void onFail(String url) {
				SwitchLogger.e(LOG_TAG, "load pic fail, url=" + url);
			}
		});
	}

	/**
	 * This method does not call reset. Instead it hides the spinner, resend button and duration,
	 * and sets the bubble to its default width before binding, so a recycled view starts from that
	 * state.
	 */
	private View processMyselfAudioView(View convertView, final TalkListItem tli) {
		TviMyselfAudioItemView maiv = null;
		if (convertView != null) {
			maiv = (TviMyselfAudioItemView) convertView.getTag();
		} else {
			maiv = new TviMyselfAudioItemView(_context);
			convertView = maiv.view;
			convertView.setTag(maiv);
		}

		setName(tli, maiv.nameTxt);

		maiv.sendingBar.setVisibility(View.GONE);
		maiv.resendImg.setVisibility(View.GONE);
		maiv.timeTxt.setVisibility(View.GONE);
		// A time of -1 gives zero seconds, so the bubble takes the default width.
		showAudioWithTime(maiv.talkView, -1);
		
		showIcon(maiv.iconImg, tli.icon);

		bindIconListener(maiv.iconImg, tli);

		// Duration, prefetch, send state, click and icon are bound only when the audio payload
		// parses.
		final TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData != null) {
			maiv.timeTxt.setVisibility(View.VISIBLE);
			showAutioTime(maiv.timeTxt, talkAudioData.getTime());
			showAudioWithTime(maiv.talkView, talkAudioData.getTime());
			// Starts the download early for clips already on the server, so a later click can play
			// at once.
			initAudioWithState(talkAudioData, tli);
			handleAudioState(maiv.resendImg, maiv.sendingBar, tli);

			bindAudioPlayState(maiv.soundImg, maiv.talkView, tli, talkAudioData);

			// Runs on every bind. After notifyDataSetChanged, the row that matches
			// _currentAudioPlayCommand animates and every other row shows the idle frame.
			showSoundView(tli, maiv.soundImg);
		}
		return convertView;
	}


	private void showSoundView(final TalkListItem tli, View soundView) {
		if (isPlaying(tli)) {
			showSoundViewPlay(soundView);
		} else {
			showSoundViewInit(soundView);
		}
	}
	
	/**
	 * States 0, 1, 2, 3 and 4 are handled here. Any other state leaves both views hidden, as the
	 * caller set them. Unlike handleTextState, this checks for a null callback before a resend.
	 */
	private void handleAudioState(View resendImg, View sendingBar, final TalkListItem tli) {
		switch (tli.tmi.msgState) {
		case 0:
			sendingBar.setVisibility(View.GONE);
			resendImg.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			sendingBar.setVisibility(View.VISIBLE);
			resendImg.setVisibility(View.GONE);
			break;
		case 1:
		case 4:
			sendingBar.setVisibility(View.GONE);
			resendImg.setVisibility(View.VISIBLE);
			resendImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_callback != null) {
						_callback.onResendClicked(tli);
					}
				}
			});
			break;
		default:
			break;
		}

	}
	
	/**
	 * Only states 0, 1 and 2 have the clip on the server. States 3 and 4 still point to a local
	 * recording, so there is nothing to download.
	 */
	private void initAudioWithState(TalkAudioData talkAudioData, final TalkListItem tli) {
		// The full CDN URL is the key AudioModel uses for both hasAudio and getAudio.
		String url = ServerCfg.CDN + talkAudioData.getPath();
		switch (tli.tmi.msgState) {
		case 0:
		case 1:
		case 2:
			if (!_audioModel.hasAudio(url)) {
				_audioModel.getAudio(url);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Playback of one's own clip. If a server clip is not yet downloaded, the click shows a tip
	 * and starts the download, and the user has to click again. A local recording plays straight
	 * from its file. isFirst is always false here, so one's own clips never chain into the next
	 * one.
	 */
	private void bindAudioPlayState(final ImageView soundImg,
			final View talkView, final TalkListItem tli,
			final TalkAudioData talkAudioData) {
		final String url = ServerCfg.CDN + talkAudioData.getPath();
		talkView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (tli.tmi.msgState) {
				case 0:
				case 1:
				case 2:
					if (!_audioModel.hasAudio(url)) {
						Tip.show(_context, R.string.talk_audio_tips_audio_downlonding);
						_audioModel.getAudio(url);
					} else {
						_audioModel.getAudio(url, new AudioModel.Callback() {
							
							@Override
							public void onSucc(String url, File file) {
								// playAudioIfNoPlaying toggles: clicking the clip that is playing
								// stops it.
								playAudioIfNoPlaying(soundImg, file, tli.tmi.msgId, false);
							}
							
							@Override
							public void onFail(String url, int reason) {
								SwitchLogger.e(LOG_TAG, "play my audio,get audio fail");
							}
						});
					}
					break;
				case 3:
				case 4:
					// the audio is still a local file, not yet uploaded
					File audioFile = new File(talkAudioData.getPath());
					if (audioFile == null || !audioFile.exists()) {
						Tip.show(_context, R.string.talk_audio_tips_audio_deleted);
						return;
					}
					playAudioIfNoPlaying(soundImg, audioFile, tli.tmi.msgId, false);
				}
			}
		});
		
		talkView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	/**
	 * Friend clips are always on the server, so the download is prefetched on every bind. The
	 * unplayed mark is visible while getPlayed is false. The first successful play reports
	 * onAudioPlayed, hides the mark and passes isFirst as true, so the clip chains into the next
	 * unplayed one when it ends.
	 */
	private View processFriendAudioView(View convertView, final TalkListItem tli) {
		TviFriendAudioItemView faiv = null;
		if (convertView != null) {
			faiv = (TviFriendAudioItemView) convertView.getTag();
			faiv.reset();
		} else {
			faiv = new TviFriendAudioItemView(_context);
			convertView = faiv.view;
			convertView.setTag(faiv);
		}

		setName(tli, faiv.nameTxt);

		showIcon(faiv.iconImg, tli.icon);
		bindIconListener(faiv.iconImg, tli);

		// Bound before parsing, so the icon is right even when the payload fails to parse.
		showSoundView(tli, faiv.soundImg);
		faiv.playStateImg.setVisibility(View.GONE);

		final TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData != null) {

			showAutioTime(faiv.timeTxt, talkAudioData.getTime());
			showAudioWithTime(faiv.talkView, talkAudioData.getTime());

			if (talkAudioData.getPlayed()) {
				faiv.playStateImg.setVisibility(View.GONE);
			} else {
				faiv.playStateImg.setVisibility(View.VISIBLE);
			}
			
			final String audioUrl = ServerCfg.CDN + talkAudioData.getPath();
			
			if (!_audioModel.hasAudio(audioUrl)) {
				_audioModel.getAudio(audioUrl);
			}
			final TviFriendAudioItemView view = faiv;
			faiv.talkView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!_audioModel.hasAudio(audioUrl)) {
						Tip.show(_context, R.string.talk_audio_tips_audio_downlonding);
						_audioModel.getAudio(audioUrl);
					} else {
						_audioModel.getAudio(audioUrl, new AudioModel.Callback() {
							
							@Override
							public void onSucc(String url, File file) {
								// The played flag is read from the payload parsed at bind time.
								// After onAudioPlayed the host has to rebind for a second click to
								// count as a replay.
								playAudioIfNoPlaying(view.soundImg, file,
										tli.tmi.msgId, !talkAudioData.getPlayed());
								if (!talkAudioData.getPlayed()) {
									_callback.onAudioPlayed(tli);
									view.playStateImg.setVisibility(View.GONE);
								}	
							}
							
							@Override
							public void onFail(String url, int reason) {
								SwitchLogger.e(LOG_TAG, "play friend audio,get audio fail");
							}
						});
					}

				}
			});
			
			faiv.talkView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}

		return convertView;
	}

	/**
	 * Rounds up to whole seconds. For example, 2300 ms gives 2 + 1 = 3 and shows 3", while exactly
	 * 2000 ms shows 2".
	 */
	private void showAutioTime(TextView timeTxt, long time) {
		long second = time / 1000;
		if (time % 1000 != 0) {
			second += 1;
		}
		timeTxt.setText(second + "\"");
		timeTxt.setVisibility(View.VISIBLE);
	}
	
	// bubble width grows with the audio length, up to 3/5 of the screen width
	private void showAudioWithTime(View talkView, long time) {
		// For example, density 2.0 on a 1080 px screen gives a default of 120 px, a cap of 648 px
		// and a step of (648 - 120) / 14 = 37 px.
		int defaultWith = (int) (60 * DeviceInfo.getDensity(_context));
		int maxWidth = DeviceInfo.getScreenWidth(_context) * 3 / 5;
		// Fourteen steps in all: 1 for passing one second, 8 for each second from 3 to 10, and 5
		// for each started ten seconds past 10. From 51 s on, the bubble is at 120 + 14 * 37 = 638
		// px.
		int oneInternal = (maxWidth - defaultWith) / 14;

		// Changes the view's existing layout params, so talkView must already have them from its
		// layout.
		ViewGroup.LayoutParams params = talkView.getLayoutParams();
		
		long second = 0;
		if (time > 0) {
			second = (time / 1000);
			if (time % 1000 != 0) {
				second += 1;
			}
		}
		
		int width = defaultWith;
		if (second > 1) {
			width += oneInternal;
		}
		
		if (second > 2) {
			width += Math.min(8, second - 2) * oneInternal;
		}
		
		if (second > 10) {
			// Ceiling of (second - 10) / 10. For example, 25 s gives 15 / 10 + 1 = 2 steps, so the
			// width is 120 + 37 + 8 * 37 + 2 * 37 = 527 px.
			int tWidth = (int) ((second - 10) % 10 == 0 ? ((second - 10) / 10) : ((second - 10) / 10 + 1));
			width += Math.min(5, tWidth) * oneInternal;
		}
		
		params.width = width;
		talkView.setLayoutParams(params);
	}
	
	/**
	 * The clip now playing, or null. playAudio sets it. It is cleared by the playback callbacks on
	 * completion or cancel, and right away in playAudioIfNoPlaying.
	 */
	private AudioPlayCommand _currentAudioPlayCommand;

	/**
	 * Matches by message id, so a recycled view shows the playing animation only for the message
	 * that is actually playing.
	 */
	private boolean isPlaying(TalkListItem tli) {
		return _currentAudioPlayCommand != null && _currentAudioPlayCommand.getPlayTmiId().equals(tli.tmi.msgId);
	}
	
	/**
	 * A click on the clip already playing stops it. A click on any other clip cancels the current
	 * one and starts the new one, for example clicking clip B while A plays stops A and plays B.
	 */
	private void playAudioIfNoPlaying(final View soundView, File file, final String tmiId, final boolean isFirst) {
		// Worked out before cancelling, because the cancel branch below sets the field to null.
		boolean isPlayFile = (_currentAudioPlayCommand != null && _currentAudioPlayCommand.getPlayPath().equals(file.getPath()));
		if (_currentAudioPlayCommand != null) {
			_currentAudioPlayCommand.cancel();
			_currentAudioPlayCommand = null;
		}
		
		// clicking the audio that is playing only stops it
		if (isPlayFile) {
			return;
		}
		
		playAudio(file, tmiId, new MediaPlayerLogic.CallBack() {
			
			@Override
			public void onPrepared() {
				// Animates the sound view captured at click time, not a view looked up again by
				// position.
				showSoundViewPlay(soundView);			
			}
			
			@Override
			public void onPlaying(long currentPosition, long allDuration) {

			}
			
			@Override
			public void onComplete() {
				showSoundViewInit(soundView);	
				_currentAudioPlayCommand = null;
				
				// Only a friend clip heard for the first time chains on. Own clips and replays
				// stop here.
				if (isFirst) {
					playAudioIfLastIsAudioAndInit(tmiId);
				}
			}
			
			@Override
			public void onCancel() {
				showSoundViewInit(soundView);
				
				_currentAudioPlayCommand = null;
			}
		});
	}

	/**
	 * Plays the next unplayed friend clip after tmiId, but only if it is already downloaded; this
	 * method never starts a download. It stops when there is no such item, the payload fails to
	 * parse, the clip was played or the file is not ready. When a clip ends it calls itself again
	 * with that clip's id, so a run of unplayed clips plays in order.
	 */
	private void playAudioIfLastIsAudioAndInit(String tmiId) {
	
		final TalkListItem tli = getNextFriendAudioMsgAfter(tmiId);
		
		if (tli == null) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit has no next msg or next msg not audioMsg");
			return;
		}
		
		final TalkAudioData talkAudioData = TalkAudioData.create(tli.tmi.msg);
		if (talkAudioData == null) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit talkAudioData null");
			return;
		}
		
		if (talkAudioData.getPlayed()) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit has play");
			return;
		}
		
		final String filePath = ServerCfg.CDN + talkAudioData.getPath();
		if (!_audioModel.hasAudio(filePath)) {
			SwitchLogger.d(LOG_TAG, "playAudioIfLastIsAudioAndInit audioFile not init");
			return;
		}
		
		_audioModel.getAudio(filePath, new AudioModel.Callback() {
			
			@Override
			public void onSucc(String url, File file) {
				// This path has no reference to the row's view, so each callback refreshes the
				// whole list and showSoundView redraws the icons from isPlaying.
				playAudio(file, tli.tmi.msgId, new MediaPlayerLogic.CallBack() {
					
					@Override
					public void onPrepared() {
						notifyDataSetChanged();
					}
					
					@Override
					public void onPlaying(long currentPosition, long allDuration) {

					}
					
					@Override
					public void onComplete() {
						_currentAudioPlayCommand = null;
						notifyDataSetChanged();
						playAudioIfLastIsAudioAndInit(tli.tmi.msgId);
					}
					
					@Override
					public void onCancel() {
						_currentAudioPlayCommand = null;
						notifyDataSetChanged();
					}
				});
				
				// Reported as soon as playback starts, not when it completes.
				if (!talkAudioData.getPlayed()) {
					_callback.onAudioPlayed(tli);	
				}
				
			}
			
			@Override
			public void onFail(String url, int reason) {
				SwitchLogger.e(LOG_TAG, "playAudioIfLastIsAudioAndInit audioFile not init");
			}
		});
	}
	
	/**
	 * Finds the friend item (type 0) whose id is tmiId, then scans forward over friend audio items
	 * only, skipping played ones. An item whose payload fails to parse stops the search with null.
	 * For example, after A in [friend audio A, time, own audio, friend audio B (unplayed)], it
	 * returns B.
	 */
	private TalkListItem getNextFriendAudioMsgAfter(String tmiId) {
		int position = -1;
		for (int i = 0; i < getCount(); ++i) {
			TalkListItem temp = (TalkListItem) getItem(i);
			// Only friend items can match, so an id from one's own messages yields no position and
			// null.
			if (temp.type == 0 && temp.tmi.msgId.equals(tmiId)) {
				position = i;
				break;
			}
		}
		
		if (position < 0){
			SwitchLogger.d(LOG_TAG, "getLastAudioMsgAfter get tmiId position fail");
			return null;
		}
		
		TalkListItem nextTli = null;
		for (int i = position + 1; i < getCount(); ++i) {
			TalkListItem temp = (TalkListItem) getItem(i);
			if (temp.type == 0 && temp.tmi.msgType == 2) {
				TalkAudioData talkAudioData = TalkAudioData.create(temp.tmi.msg);
				if (talkAudioData == null) {
					SwitchLogger.e(LOG_TAG, "getNextFriendAudioMsgAfter with talkAudioData null");
					break;
				}
				if (talkAudioData.getPlayed()) {
					continue;
				} else {
					nextTli = temp;
					break;
				}
			}
		}
		
		return nextTli;
	}

	/**
	 * Replaces the field without cancelling. Callers either cancel first or call this when nothing
	 * is playing.
	 */
	private void playAudio(File file, String tmiId, MediaPlayerLogic.CallBack callback) {
		_currentAudioPlayCommand = new AudioPlayCommand(file, tmiId, callback);
		_currentAudioPlayCommand.excute();	
	}

	private void showSoundViewPlay(View soundView) {
		// The sound icon's background must be an AnimationDrawable for this cast to work.
		AnimationDrawable an = (AnimationDrawable) soundView.getBackground();
		an.start();
	}

	private void showSoundViewInit(View soundView) {
		AnimationDrawable an = (AnimationDrawable) soundView.getBackground();
		if (an.isRunning()) {
			an.stop();
		}
		// Frame 0 is the idle look, shown whether or not the animation was running.
		an.selectDrawable(0);
	}

	/**
	 * Same binding as the own-side share row, except that a click also records a count event
	 * tagged with the host of the share URL.
	 */
	private View processFriendShareView(View convertView, final TalkListItem tli) {
		TviFriendShareItemView fsiv = null;
		if (convertView != null) {
			fsiv = (TviFriendShareItemView) convertView.getTag();
			fsiv.reset();
		} else {
			fsiv = new TviFriendShareItemView(_context);
			convertView = fsiv.view;
			convertView.setTag(fsiv);
		}
		
		setName(tli, fsiv.nameTxt);
		
		showIcon(fsiv.iconView, tli.icon);

		bindIconListener(fsiv.iconView, tli);
		
		handleTextState(fsiv.resendView, fsiv.sendingBar, tli);
		
		final TalkShareData shareData = TalkShareData.create(tli.tmi.msg);
		if (shareData != null) {
			
			fsiv.msgTxt.bindSmileParser(SmileBusiness.getSmileParser(_context));
			fsiv.msgTxt.appendSmileString(shareData.getShareMsg());
			
			showIcon(fsiv.picImg, shareData.getShareIcon());
			
			fsiv.view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LinkFactory.execute(_context, shareData.getShareUrl());		
					MtaNewCfg.count(_context, "v190_chatShare_click", LinkFactory.getHost(shareData.getShareUrl()));				
				}
			});		
			
			fsiv.view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Friend pictures are always loaded remotely, through the same tag-checked path as one's own
	 * uploaded pictures.
	 */
	private View processFriendPicView(View convertView, final TalkListItem tli) {
		TviFriendPicItemView fpiv = null;
		if (convertView != null) {
			fpiv = (TviFriendPicItemView) convertView.getTag();
			fpiv.reset();
		} else {
			fpiv = new TviFriendPicItemView(_context);
			convertView = fpiv.view;
			convertView.setTag(fpiv);
		}
		
		setName(tli, fpiv.nameTxt);
		
		showIcon(fpiv.iconView, tli.icon);
		
		bindIconListener(fpiv.iconView, tli);

		showPicFromUrl(fpiv.picView, tli);
		
		handlePicState(fpiv.resendView, fpiv.sendingBar, tli);
		
		return convertView;
	}

	/**
	 * Type 0 shows the body as smile text. Every other message type that getItemViewType sends
	 * here shows an upgrade hint, chosen for types 6, 7 and 3 or a general one otherwise, and a
	 * row click records an event and opens the internal upgrade page.
	 */
	private View processFriendTextView(View convertView, final TalkListItem tli) {
		TviFriendTextItemView ftiv = null;
		if (convertView != null) {
			ftiv = (TviFriendTextItemView) convertView.getTag();
			ftiv.reset();
		} else {
			ftiv = new TviFriendTextItemView(_context);
			convertView = ftiv.view;
			convertView.setTag(ftiv);
		}
		
		setName(tli, ftiv.nameTxt);
		
		ftiv.msgText.bindSmileParser(SmileBusiness.getSmileParser(_context));
		if (tli.tmi.msgType == 0) {
			ftiv.msgText.appendSmileString(tli.tmi.msg);	
		} else {
			// unsupported message types show an upgrade hint
			String unknownTip = _context.getResources().getString(R.string.talk_unknown_click_content);
			
			if (6 == tli.tmi.msgType) {
				unknownTip = _context.getResources().getString(R.string.talk_unsurpport_bussness_card_click_content);				
			} else if (7 == tli.tmi.msgType) {
				unknownTip = _context.getResources().getString(R.string.talk_unsurpport_group_request_click_content);				
			} else if (3 == tli.tmi.msgType) {
				unknownTip = _context.getResources().getString(R.string.talk_unsurpport_video_click_content);				
			}
			
			ftiv.msgText.appendHtmlString(unknownTip);	
			ftiv.msgText.showSmile();
			
			ftiv.view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					MtaNewCfg.count(_context, "v191_chatmsg_grade");
					LinkFactory.execute(_context, ActivityURIJumper.getInternalUpgrade());
				}
			});
		}
		
		// Applied in both branches, so the hint text is capped like normal messages.
		initTextMsgMaxWidth(ftiv.msgText);
		
		showIcon(ftiv.iconView, tli.icon);
		
		bindIconListener(ftiv.iconView, tli);
		
		handleTextState(ftiv.resendView, ftiv.sendingBar, tli);
		
		return convertView;
	}
	
	/**
	 * Reuses the friend text holder for messages from the assistant account. The payload gives the
	 * text and a URL that opens when the text is clicked. No name is set. If parsing fails, the
	 * row returns showing only the avatar and send state.
	 */
	private View processSystemTextView(View convertView, final TalkListItem tli) {
		TviFriendTextItemView ftiv = null;
		if (convertView != null) {
			ftiv = (TviFriendTextItemView) convertView.getTag();
			ftiv.reset();
		} else {
			ftiv = new TviFriendTextItemView(_context);
			convertView = ftiv.view;
			convertView.setTag(ftiv);
		}
		
		ftiv.msgText.bindSmileParser(SmileBusiness.getSmileParser(_context));
		
		showIcon(ftiv.iconView, tli.icon);
		
		bindIconListener(ftiv.iconView, tli);
		
		handleTextState(ftiv.resendView, ftiv.sendingBar, tli);
		
		final TalkSystemData talkSystemData = TalkSystemData.create(tli.tmi.msg);
		if (talkSystemData == null) {
			SwitchLogger.e(LOG_TAG, "talkSystemData create null");
			return convertView;
		}
		String msgString = talkSystemData.getMsg(); 
		
		// Replaces the text instead of appending to it.
		ftiv.msgText.setTextWithSmile(msgString);
		
		initTextMsgMaxWidth(ftiv.msgText);

		ftiv.msgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkFactory.execute(_context, talkSystemData.getUrl());
			}
		});
		
		return convertView;
	}

	/**
	 * Time rows show tli.time, read as epoch milliseconds, formatted in the device's default time
	 * zone. A new formatter is built on each bind.
	 */
	private View processTimeView(View convertView, final TalkListItem tli) {
		TviTimeItemView timeItemView = null;
		if (convertView != null) {
			timeItemView = (TviTimeItemView) convertView.getTag();
			timeItemView.reset();
		} else {
			timeItemView = new TviTimeItemView(_context);
			convertView = timeItemView.view;
			convertView.setTag(timeItemView);
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String formatTime = sdf.format(new Date(tli.time));
		timeItemView.timeText.setText(formatTime);
		
		return convertView;
	}
	
	/**
	 * Tips show the raw body, except type 8 broadcasts, which show their parsed content. If that
	 * parse fails, they fall back to the raw body.
	 */
	private View processTipView(View convertView, TalkListItem tli) {
		TviTipItemView tipItemView = null;
		if (convertView != null) {
			tipItemView = (TviTipItemView)convertView.getTag();
			tipItemView.reset();
		} else {
			tipItemView = new TviTipItemView(_context);
			convertView = tipItemView.view;
			convertView.setTag(tipItemView);
		}
		String msg = tli.tmi.msg;
		if (tli.tmi.msgType == 8) {
			TalkGroupBroadcastData data = TalkGroupBroadcastData.create(tli.tmi.msg);
			if (data != null) {
				msg = data.getContent();
			}
		}
		tipItemView.tipText.setText(msg);
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return TALK_VIEW_TYPE_COUNT;
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	/**
	 * Item type 2 is a time row, 3 a tip, 0 a friend message and 1 one's own message. An unknown
	 * item type, or a position past the end, falls to BaseAdapter's default of 0, which is
	 * TALK_VIEW_TYPE_TIP.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType;

		if (_tliList != null && position < _tliList.size()) {
			TalkListItem tli = _tliList.get(position);

			switch (tli.type) {
			case 2:
				viewType = TALK_VIEW_TYPE_TIME;
				break;
			case 3:
				viewType = TALK_VIEW_TYPE_TIP;
				break;
			case 0:
				// system messages come from the assistant user id
				if (5 == tli.tmi.msgType && tli.tmi.fromUid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
					viewType = TALK_VIEW_TYPE_SYS;
				} else if (tli.tmi.msgType == 0) {
					viewType = TALK_VIEW_TYPE_FRIEND_TEXT;
				} else if (1 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_FRIEND_PIC;
				} else if (4 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_FRIEND_SHARE;
				} else if (2 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_FRIEND_AUDIO;
				} else if (9 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_FRIEND_GIF;
				} else {
					viewType = TALK_VIEW_TYPE_FRIEND_TEXT;
				}
				break;
			case 1:
				if (tli.tmi.msgType == 0) {
					viewType = TALK_VIEW_TYPE_MYSELF_TEXT;
				} else if (1 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_MYSELF_PIC;
				} else if (4 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_MYSELE_SHARE;
				} else if (2 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_MYSELE_AUDIO;
				} else if (9 == tli.tmi.msgType) {
					viewType = TALK_VIEW_TYPE_MYSELF_GIF;
				} else {
					// Own messages of other types show their raw body as plain text.
					viewType = TALK_VIEW_TYPE_MYSELF_TEXT;
				}
				break;
			default:
				viewType = super.getItemViewType(position);
				break;
			}
		} else {
			viewType = super.getItemViewType(position);
		}

		return viewType;
	}

	/**
	 * The switch covers all thirteen types that getItemViewType can return, so each position gets
	 * a view from its process method.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TalkListItem tli = (TalkListItem) getItem(position);

		View view = convertView;

		int viewType = getItemViewType(position);

		switch (viewType) {
		case TALK_VIEW_TYPE_TIME:
			view = processTimeView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_TIP:
			view = processTipView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_MYSELF_PIC:
			view = processMyselfPicView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_MYSELF_TEXT:
			view = processMyselfTextView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_FRIEND_PIC:
			view = processFriendPicView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_FRIEND_TEXT:
			view = processFriendTextView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_MYSELE_SHARE:
			view = processMySelfShareView(convertView, tli);
			break;				
		case TALK_VIEW_TYPE_FRIEND_SHARE:
			view = processFriendShareView(convertView, tli);
			break;	
		case TALK_VIEW_TYPE_MYSELE_AUDIO:
			view = processMyselfAudioView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_FRIEND_AUDIO:
			view = processFriendAudioView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_SYS:
			view = processSystemTextView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_MYSELF_GIF:
			view = processMyselfGifView(convertView, tli);
			break;
		case TALK_VIEW_TYPE_FRIEND_GIF:
			view = processFriendGifView(convertView, tli);
			break;
		}

		return view;
	}

	/**
	 * Ties one clip's file and message id to the callbacks for its playback. Both starting and
	 * stopping go through the MediaPlayerLogic singleton.
	 */
	public static class AudioPlayCommand {

		private File _file;
		private MediaPlayerLogic.CallBack _callback;
		private String _tmiId;

		public AudioPlayCommand(File file, String tmiId, MediaPlayerLogic.CallBack callback) {
			_tmiId = tmiId;
			_file = file;
			_callback = callback;
		}

		public String getPlayPath() {
			return _file.getPath();
		}

		public String getPlayTmiId() {
			return _tmiId;
		}

		public void excute() {
			MediaPlayerLogic.getInstance().startPlaying(_file.getPath(), _callback);
		}

		/**
		 * Does not use _file: it stops whatever the singleton is playing.
		 */
		public void cancel() {
			MediaPlayerLogic.getInstance().cancelPlaying();
		}
	}
}
