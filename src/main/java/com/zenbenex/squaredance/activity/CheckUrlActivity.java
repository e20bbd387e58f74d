/*
 * Lets the user edit the server URL kept in the "ChangeUrl" preference. onCreate fills the field
 * with the saved value when one exists. The change button puts in a fixed default, and the confirm
 * button saves whatever the field holds and closes the screen.
 */
package com.zenbenex.squaredance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenex.squaredance.R;
import com.zenbenex.squaredance.utils.SPUtil;

import org.xutils.x;

public class CheckUrlActivity extends Activity {

	/** 输入Url的编辑框*/
	private EditText et_url;
	/** 确定*/
	private TextView tv_url_sure;
	/** 切换*/
	private TextView tv_url_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkurl);
		et_url = (EditText) findViewById(R.id.et_url);
		tv_url_sure = (TextView) findViewById(R.id.tv_url_sure);
		tv_url_change = (TextView) findViewById(R.id.tv_url_change);
		//确定按钮
		tv_url_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//将编辑框中的Url获取，保存到SP中，完事，此界面关闭
				String registerUrl = et_url.getText().toString();
				// Saves the text exactly as typed, even an empty string, which the load step below
				// then treats as no saved URL.
				SPUtil.put(x.app(),"ChangeUrl",registerUrl);
				finish();
			}
		});
		//切换按钮
		tv_url_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//填入默认Url
				et_url.setText("https://server.example/api");
			}
		});
		//加载SP保存的Url
		String urlName = SPUtil.getString(x.app(), "ChangeUrl");
		if (urlName != null && !"".equals(urlName)){
			et_url.setText(urlName);
		}
	}
}
