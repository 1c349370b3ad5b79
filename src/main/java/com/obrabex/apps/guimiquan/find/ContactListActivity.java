/*
 * Lists phone contacts sorted by name and, when one is tapped, opens the SMS app with an
 * invitation text for that number. On create it checks a stored permission flag: if set, contacts
 * load at once; otherwise a ViewStub with a permission button is inflated, and clicking it stores
 * the flag and starts loading. Loading reads phone rows from the contacts provider on a background
 * thread into contacts, then sends message 4097 to mHandler, which closes the loading dialog and
 * builds the list or the empty-state text on the main thread.
 */
package com.obrabex.apps.guimiquan.find;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimishuo.R;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView contactListView;
	private ViewStub permimssionViewStub;
	private ImageButton backBtn;
	/**
	 * Filled by getContacts on the worker thread and read by ContactAdapter only after the 4097
	 * message arrives.
	 */
	private List<Contact> contacts = new ArrayList<ContactListActivity.Contact>();

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// contacts finished loading
			if(msg.what==4097){
				GmqLoadingDialog.cancel();
				setViews();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_contact_list);
		initView();
	}
	
	private void initView(){
		backBtn = (ImageButton)findViewById(R.id.contact_list_title_btn_back);
		backBtn.setOnClickListener(this);
		
		boolean permissionFlag = SharedPerferencesUtils.initPerferencesUtils(this).getContactListPermissionFlag();
		if(permissionFlag){
			loadContacts();
		}else{
			initPermissionViewStub();
		}
	}
	
	private void initPermissionViewStub(){
		permimssionViewStub = (ViewStub)findViewById(R.id.contact_list_viewstub_permission);
		permimssionViewStub.inflate();
		Button permissionBtn = (Button)findViewById(R.id.contact_list_btn_permission);
		permissionBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_list_title_btn_back:
			finish();
			break;
		case R.id.contact_list_btn_permission:
			// After inflation, setVisibility on the ViewStub applies to the inflated layout, so
			// this hides the permission view.
			permimssionViewStub.setVisibility(View.GONE);
			SharedPerferencesUtils.initPerferencesUtils(this).saveContactListPermissionFlag(true);
			loadContacts();
			break;

		default:
			break;
		}
	}


	/**
	 * 加载通讯录
	 */
	private void loadContacts(){
		// Shown before the worker starts and cancelled by mHandler when message 4097 arrives.
		GmqLoadingDialog.create(this,"正在加载通讯录好友...");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getContacts();
				try {
					// Delays the completion message by 500 ms after the query; an interrupt only
					// cuts the wait short.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(4097);
			}
		}).start();
	}
	
	/**
	 * 获取通讯录
	 */
	private void getContacts(){
		// Column order matters: index 0 is the number and index 1 is the display name, as read
		// below.
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		};
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, null);
		if(phoneCursor != null){
			while(phoneCursor.moveToNext()) {
				String phoneNum = phoneCursor.getString(0);
				// Rows with an empty number are skipped; the query is over phone rows, so a
				// contact with several numbers appears once per number.
				if (TextUtils.isEmpty(phoneNum))
                    continue;
				String contactName = phoneCursor.getString(1);
				contacts.add(new Contact(contactName,phoneNum));
			}
			phoneCursor.close();
			// Sorted only when the query returned a cursor; otherwise contacts stays empty and the
			// empty state is shown.
			Collections.sort(contacts,new ContactComparator());
		}
	}
	
	private void setViews(){
		contactListView = (ListView)findViewById(R.id.contact_list_listview);
		// No contacts: the list is hidden and the empty-state text shown instead.
		if(contacts.size()<1){
			//无通讯录
			contactListView.setVisibility(View.GONE);
			findViewById(R.id.contact_list_txt_null).setVisibility(View.VISIBLE);
		}else{
			contactListView.setAdapter(new ContactAdapter());
			contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					MtaNewCfg.count(ContactListActivity.this,"v181_addressFriends");
					// The tapped position indexes contacts directly, since the adapter shows
					// contacts in the same order.
					sendSMS(contacts.get(arg2).phoneNumber);
				}
			});
		}
	}
	
	/**
	 * 点击list item 发送邀请短信息
	 * @param phoneNum
	 */
	private void sendSMS(String phoneNum){
		String gmId = MineInfoModel.instance().getGmId();
		String content = "我最近安装一个很暖心的app叫闺蜜说，在这里可以尽情诉说心里话，找闺蜜！快点击链接下载和我一起玩吧 http://app.example/download";
		// The user's gmId is appended only when it is non-empty.
		if (!TextUtils.isEmpty(gmId)) {
            content += " ，安装完记得加我闺蜜号哦：" + gmId;
        }
        // ACTION_SENDTO with a smsto: URI opens a messaging app addressed to the number, and the
        // sms_body extra prefills the text.
        Uri smsToUri = Uri.parse("smsto:" + phoneNum);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        sendIntent.putExtra("sms_body", content);
        startActivity(sendIntent);
	}
	
	
	private class Contact{
		String name;
		String phoneNumber;
		
		public Contact(String name,String phoneNumber){
			this.name = name;
			this.phoneNumber = phoneNumber;
		}
	}

	private class ContactAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Contact getItem(int arg0) {
			return contacts.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int arg0, View contactView, ViewGroup arg2) {
			TextView contactNameTxt;
			// The name TextView is stored as the row's tag, so a recycled row skips findViewById.
			if(contactView==null){
				contactView = getLayoutInflater().inflate(R.layout.item_listview_contact, arg2,false);
				contactNameTxt = (TextView)contactView.findViewById(R.id.item_listview_contact_txt_name);
				contactView.setTag(contactNameTxt);
			}else{
				contactNameTxt = (TextView)contactView.getTag();
			}
			Contact contact = getItem(arg0);
			contactNameTxt.setText(contact.name);
			return contactView;
		}
		
	}

	public class ContactComparator implements Comparator<Contact>{
        /**
         * A Collator for Locale.CHINA orders names by Chinese collation rules instead of raw
         * character codes.
         */
        Collator collator = Collator.getInstance(Locale.CHINA);

        public ContactComparator(){
        	
        }
        @Override
        public int compare(Contact s1, Contact s2) {
            CollationKey key1 = collator.getCollationKey(s1.name);
            CollationKey key2 = collator.getCollationKey(s2.name);
            return key1.compareTo(key2);
        }
    }
}
