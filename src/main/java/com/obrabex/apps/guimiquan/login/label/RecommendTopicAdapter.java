/*
 * Binds the shared list of RecommendTopicEntity to reusable RecommendTopicView rows and wires each
 * row's button to a RecommendFocusLogic run with the callback from setCallback. The button text
 * follows the entity's focus flag at bind time.
 */
package com.obrabex.apps.guimiquan.login.label;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class RecommendTopicAdapter extends BaseAdapter {

	
	private Activity activity = null;
	private List<RecommendTopicEntity> topicEntities = null;
	private RecommendFocusLogic.BaseFocusCallback callback = null;
	
	public RecommendTopicAdapter(Activity activity, List<RecommendTopicEntity> topicEntities) {
		super();
		this.activity = activity;
		this.topicEntities = topicEntities;
	}
	
	public static interface ItemFocusCallback {
	    public void onFocus();
	}
	
	public void setCallback(RecommendFocusLogic.BaseFocusCallback callback) {
	    this.callback = callback;
	}

	@Override
	public int getCount() {
		return topicEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return topicEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendTopicView itemView = null;
		View view = convertView;
		// A new row stores its RecommendTopicView in the view tag and a recycled view gets it
		// back, so child views are looked up once per row.
		if(view == null){
			itemView = new RecommendTopicView(activity, parent);
			view = itemView.getView();
			view.setTag(itemView);
		}else{
			itemView = (RecommendTopicView)view.getTag();
		}
		final RecommendTopicEntity topicEntity = topicEntities.get(position);
		itemView.setData(topicEntity);
		// The listener is replaced on every bind so a recycled button acts on the entity now at
		// this position; with no callback set, clicks do nothing.
		itemView.getForcusBtn().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(null != callback) {
                    RecommendFocusLogic logic = new RecommendFocusLogic(activity, topicEntity, callback);
                    logic.onFoucs();
                }
            }
        });
		String showText = topicEntity.isFocus() ? "已关注" : "关注";
		itemView.getForcusBtn().setText(showText);
		return view;
	}
}
