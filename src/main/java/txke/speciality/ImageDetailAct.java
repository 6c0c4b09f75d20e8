/*
 * Shows one image whose URL comes from the "image" extra, with a back button and a save button.
 * initData loads it through ImageManager. Saving moves the file cached under the app's imgcache
 * folder onto external storage as a .png. Both files are named by the MD5 of the URL.
 */
package txke.speciality;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import txke.engine.FileEngine;
import txke.imageManager.ImageManager;
import txke.tools.MD5;

public class ImageDetailAct extends Activity implements View.OnClickListener {
	private Button btn_left, btn_right;
	private TextView txt_title;
	private ImageView img_detail;
	
	private  String imgUrl;
	
	private ImageManager mImgManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagedetail);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	imgUrl = extras.getString("image");
        }

        mImgManager = new ImageManager(this);
		initControl();
		initData();
	}

	private void initControl() {
		initTitle();
		
		img_detail = (ImageView) findViewById(R.id.img_detail);
	}

	private void initTitle() {
		View view = findViewById(R.id.inc_title);
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_right = (Button) view.findViewById(R.id.btn_right);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		btn_left.setText("返回");
		btn_right.setText("保存");
		txt_title.setText("详情");
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	private void initData(){
		mImgManager.fetchDrawableOnThread(imgUrl, img_detail);
	}
	@Override
	public void onClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_right) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				// The MD5 of the URL bytes names both the cached file and the saved .png, so one
				// image always maps to the same two paths.
				String locaname = MD5.toMd5(imgUrl.getBytes());
				String sdFilePath = Environment.getExternalStorageDirectory()+File.separator+locaname+".png";
				String filepath= this.getFilesDir()+"/imgcache"+File.separator+locaname;
				// An existing saved copy only shows a notice. Otherwise the cached file is moved,
				// and if the cache has no file yet the image is reported as still loading.
				if(FileEngine.isExist(sdFilePath)){
					Toast.makeText(this, "已保存",Toast.LENGTH_SHORT).show();
				}else if(FileEngine.isExist(filepath)){
					try {
						FileEngine.moveFile(filepath, sdFilePath);
						Toast.makeText(this, "保存成功",Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, "保存失败",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "正在获取图片",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "请插入SD卡！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image manager's bitmaps when the screen closes.
		mImgManager.clearBitmap();
	}

}
