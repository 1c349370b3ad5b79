/*
 * Screen where the user types a new topic title and submits it for a name check before moving on
 * to the topic editor. Typing feeds an EditTextWatcher given a limit of 12, and its callback shows
 * or hides a clear button and cuts back input that reaches the limit. Submitting trims the title
 * into topicTitle and passes it to TopicInsertTitleLogic, which calls startTopicEditActivity back
 * once the server reports that the name is free. The editor is started for a result, and an OK
 * result closes this screen too. Touches on the layout and the back key hide the soft keyboard.
 */
package com.obrabex.apps.guimiquan.topic.insert;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.topic.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.TopicNextEntity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;

public class TopicInsertIndexActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

    private EditText topicEditText = null;
    private ImageView deleteBtn = null;
    /**
     * Built in onCreate with a reference back to this activity, so that it can call
     * startTopicEditActivity later.
     */
    private TopicInsertTitleLogic insertTitleLogic = null;
    private final int TOPIC_TITLE_LIMIT_MAX_LENGTH = 12;
    /**
     * Holds the trimmed title from the last submit; startTopicEditActivity reads it later, so it
     * must be set before the logic calls back.
     */
    private String topicTitle;
    private static final int REQUEST_CODE_FOR_TOPIC_EDIT = 0x1001;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        insertTitleLogic = new TopicInsertTitleLogic(this);
        setContentView(R.layout.activity_topic_insert);	        
        initView();
    }
    
    private void initView(){
    	topicEditText = (EditText)findViewById(R.id.posts_topic_insert_title_text);
        topicEditText.addTextChangedListener(new EditTextWatcher(TOPIC_TITLE_LIMIT_MAX_LENGTH,new TopicInsertTextCallback()));
        deleteBtn = (ImageView)findViewById(R.id.posts_topoic_insert_delete);
        // The clear button starts hidden and only appears once onInput sees non-blank text.
        deleteBtn.setVisibility(View.GONE);
        
        LinearLayout topicLayout = (LinearLayout) findViewById(R.id.topic_insert_layout);
        ImageButton backBtn = (ImageButton)findViewById(R.id.topic_insert_title_btn_back);
        ImageButton submitBtn = (ImageButton)findViewById(R.id.topic_insert_title_btn_submit);
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        topicLayout.setOnTouchListener(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		
	}
    
	@Override 
	protected void onPause(){
		super.onPause();
		
	}
	
    private class TopicInsertTextCallback implements EditTextWatcher.Callback{

        /**
         * Input that is only whitespace counts as empty, so typing only spaces keeps the clear
         * button hidden.
         */
        public void onInput(String msg, int num) {
            // Text callbacks can arrive while the activity is closing; in that case the views are
            // left alone.
            if(TopicInsertIndexActivity.this.isFinishing()){
                return;
            }
            msg = msg == null ? "" : msg.trim();
            if(msg.equals("")){
                hideDeleteBtn(false);
            }else{
                showDeleteBtn();
            }
        }

        public void onMaxLength(String maxString, int num) {
            if(TopicInsertIndexActivity.this.isFinishing()){
                return;
            }
            // Replaces the text with maxString and moves the cursor to its end before showing the
            // length-limit tip.
            topicEditText.setText(maxString);
            topicEditText.setSelection(maxString.length());
            Tip.show(TopicInsertIndexActivity.this, getString(R.string.post_topic_insert_limit_tips));
        }
        
    }
    
    private void showDeleteBtn(){
        deleteBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * With false it only hides the button, as used while typing; with true it also empties the
     * field, as used by the clear button.
     */
    private void hideDeleteBtn(boolean isSetContent){
        deleteBtn.setVisibility(View.GONE);
        if(isSetContent){
            topicEditText.setText("");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topic_insert_title_btn_back:
            ActivityUtil.hideInputPanel(this);
            finish();
            break;
        case R.id.topic_insert_title_btn_submit:
        	submitClick();
            break;
        case R.id.posts_topoic_insert_delete:
            hideDeleteBtn(true);
            break;
        default:
            break;
        }
    }
    
    private void submitClick(){
    	ActivityUtil.hideInputPanel(this);
        // The validated text is stored here, so the later editor launch uses exactly the title
        // that passed the check.
        topicTitle = topicEditText.getText().toString();
        topicTitle = topicTitle==null?"":topicTitle.trim();
        insertTitleLogic.topicInsertTitleSubmit(topicTitle);
    }

    /**
     * Called by TopicInsertTitleLogic after the name check passes. The launch is wrapped in a
     * Runnable handed to FunctionControlBusiness.goEditTopic; when that runs, it starts
     * TopicEditActivity with a TopicNextEntity built from topicTitle and with is_create_topic set
     * to true.
     */
    public void startTopicEditActivity(){
    	FunctionControlBusiness.getInstance().goEditTopic(this, new Runnable(){

			@Override
			public void run() {
				TopicNextEntity topicEntity = new TopicNextEntity(topicTitle,null);
				Intent intent = new Intent(TopicInsertIndexActivity.this,TopicEditActivity.class);
		        intent.putExtra("topicEntity", topicEntity);
		        intent.putExtra("is_create_topic", true);
		        startActivityForResult(intent, REQUEST_CODE_FOR_TOPIC_EDIT);
			}
    	});
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if( keyCode == KeyEvent.KEYCODE_BACK ){
            ActivityUtil.hideInputPanel(this);
        }
        // The keyboard is hidden first, and returning super lets the normal key handling still
        // run.
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			ActivityUtil.hideInputPanel(TopicInsertIndexActivity.this);
		}
		// Returning false leaves the touch unconsumed, so normal handling still receives it.
		return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the editor request closes this screen; any other request or
		// result goes to the superclass.
		if (requestCode==REQUEST_CODE_FOR_TOPIC_EDIT && resultCode==RESULT_OK) {
			TopicInsertIndexActivity.this.finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
