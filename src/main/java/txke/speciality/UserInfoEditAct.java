/*
 * Lets the signed-in user edit their profile and replace their avatar. onCreate takes the current
 * User from the application object and registers mHandler with the shared SpecialEngine under the
 * key "userinfoedit". It then fills the form from that User. Saving builds a fresh User from the
 * form and hands it to the engine. Choosing the camera or the album starts another activity, and
 * onActivityResult reads the image bytes and uploads them. The engine's replies come back through
 * mHandler, which stores the returned User both here and in the application, and onDestroy
 * unregisters the same key.
 */
package txke.speciality;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import txke.engine.FileEngine;
import txke.entity.User;
import txke.functionEngine.SpecialEngine;
import txke.imageManager.ImageManager;
import txke.tools.ImageUtils;
import txke.tools.UiUtils;

public class UserInfoEditAct extends Activity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * an album pick from a camera shot.
     */
    public static final int IMAGE_LOCAL = 1;
    public static final int IMAGE_CAMERA = 2;

    private Button btn_left;
    private Button btn_right;
    private Button btn_camera;
    private Button btn_album;
    private Button btn_cancel;

    private LinearLayout lin_avatar;
    private LinearLayout lin_birthday;

    private TextView txt_title;
    private ImageView img_avatar;
    private EditText edit_nickname;
    private EditText edit_mobile;
    private RadioButton radioBtn_MM;
    private RadioButton radioBtn_GG;
    private RadioButton radioBtn_secrecy;
    private TextView txt_birthday;
    private EditText edit_hometown;
    private EditText edit_mail;
    private EditText edit_instr;

    private User mUser;
    /**
     * Bitmap decoded from an album pick; it is shown in img_avatar before the upload.
     */
    private Bitmap pic;
    /**
     * Raw bytes of the most recently chosen picture, as handed to uploadAvatar.
     */
    private byte[] m_PicBytes;

    private ImageManager mImgManager;
    private PopupWindow m_pop;
    private SpecialEngine mEngine;

    private Uri photoUri;// 相片的uri
    public static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * File path of the camera output, resolved when the camera is launched, because the result
     * intent carries no data once EXTRA_OUTPUT is set.
     */
    private String picPath;

    /**
     * Receives the engine's replies on the UI thread; a null User in msg.obj marks a failed
     * request.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int task = msg.what;
            // 2031: edit user info, 2032: upload avatar
            if(task == SpecialEngine.MSG_EDITUSERINFO || task == SpecialEngine.MSG_UPLOADAVATAR){
                User user = (User)msg.obj;
                if(user != null){
                    mUser = user;
                    TxkeApplication app = (TxkeApplication) getApplication();
                    app.setCurUser(mUser);
                    // A saved edit closes the screen. A finished avatar upload instead reloads the
                    // form from the returned User, which replaces any text typed but not yet
                    // saved.
                    if(task == SpecialEngine.MSG_EDITUSERINFO){
                        Toast.makeText(UserInfoEditAct.this, "用户资料修改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        initData();
                    }
                }else{
                    // A failed avatar upload is silent; only a failed profile edit shows a toast
                    // and closes the screen.
                    if(task == SpecialEngine.MSG_EDITUSERINFO){
                        Toast.makeText(UserInfoEditAct.this, "用户资料修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userinfoedit);
        mImgManager = new ImageManager(this);
        TxkeApplication app = (TxkeApplication) getApplication();
        mUser = app.getCurUser();

        // The engine is registered before any request can be made, and initControl must run before
        // initData because initData writes into the views that initControl looks up.
        initEngine();
        initControl();
        initData();
    }

    /**
     * Reuses the application-wide engine when one exists, otherwise creates a new one, so replies
     * for this screen arrive through mHandler either way.
     */
    private void initEngine() {
        TxkeApplication app = (TxkeApplication) getApplication();
        mEngine = app.getSpecialEngine();
        if (mEngine == null) {
            mEngine = new SpecialEngine(this);
        }
        // The key must match the one passed to removeObserver in onDestroy.
        mEngine.setObserver("userinfoedit", mHandler);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_left) {
            finish();
        } else if (v == btn_right) {
            // Only the username is copied from mUser; every other field comes from the form, and
            // the avatar is not set here because it is sent separately through uploadAvatar.
            User editUser = new User();
            editUser.setUsername(mUser.getUsername());
            editUser.setNickname(String.valueOf(edit_nickname.getText()));
            editUser.setMobile(String.valueOf(edit_mobile.getText()));
            // If no radio button is checked, the gender on editUser is left unset.
            if(radioBtn_MM.isChecked()){
                editUser.setGender("女");
            }else if(radioBtn_GG.isChecked()){
                editUser.setGender("男");
            }else if(radioBtn_secrecy.isChecked()){
                editUser.setGender("保密");
            }
            String email = String.valueOf(edit_mail.getText());
            // An empty email is allowed. Otherwise the only check is for an '@': "a@b" passes,
            // while "ab.com" shows a toast and aborts the whole save.
            if(email != null && email.length() > 0){
                if(email.indexOf("@") < 0){
                    Toast.makeText(this, "请输入正确的电子邮件地址", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            editUser.setBirthday(String.valueOf(txt_birthday.getText()));
            editUser.setCity(String.valueOf(edit_hometown.getText()));
            editUser.setEmail(email);
            editUser.setNote(String.valueOf(edit_instr.getText()));
            // The outcome arrives in mHandler as MSG_EDITUSERINFO.
            mEngine.editUserInfo(editUser,this);
        } else if (v == lin_avatar) {
            showPopview();
        } else if (v == lin_birthday) {
            // Expects the "yyyy-MM-dd" text written by m_dateListener. "1990-03-05" opens the
            // picker at 1990, month 2 and day 5, because the picker counts months from 0. Any text
            // that does not split into three parts opens it at today's date.
            String[] bir = txt_birthday.getText().toString().split("-");
            int year,month,day;
            if(bir != null && bir.length == 3){
                year = UiUtils.str2int(bir[0]);
                month = UiUtils.str2int(bir[1]) - 1;
                day = UiUtils.str2int(bir[2]);
            }else{
                // 获得日历实例  
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog dpdialog = new DatePickerDialog(this,m_dateListener,year, month, day);
            dpdialog.show();
        } else if (v == btn_camera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定图片存放位置，指定后，在onActivityResult里得到的Data将为空  
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(  
                    "yyyy-MM-dd HH:mm:ss");
            String filename = timeStampFormat.format(new Date());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, filename);
            // The camera is launched only when external storage is mounted, since its output row
            // goes into external MediaStore storage.
            if (Environment.getExternalStorageState().equals(  
                    Environment.MEDIA_MOUNTED)) {
                // Inserts an empty image row titled with the current timestamp; the camera writes
                // the photo to this Uri.
                photoUri = getContentResolver().insert(  
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // The path is resolved before the capture, so onActivityResult can read the file
                // without any data from the result intent.
                picPath = ImageUtils.getRealPathFromURI(photoUri, getContentResolver());
                startActivityForResult(intent, IMAGE_CAMERA);
            } else {
                Toast.makeText(this, "请插入SD卡！", Toast.LENGTH_SHORT).show();
            }
            // The popup is dismissed whether or not the camera was launched.
            if (m_pop != null && m_pop.isShowing()) {
                m_pop.dismiss();
            }
        } else if (v == btn_album) {
            // Asks any app that can open image content for one picture; the result returns under
            // IMAGE_LOCAL.
            Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
            getImage.addCategory(Intent.CATEGORY_OPENABLE);
            getImage.setType(MIME_TYPE_IMAGE);
            startActivityForResult(getImage, IMAGE_LOCAL);
            if (m_pop != null && m_pop.isShowing()) {
                m_pop.dismiss();
            }
        } else if (v == btn_cancel) {
            if (m_pop != null && m_pop.isShowing()) {
                m_pop.dismiss();
            }
        }
    }

    /**
     * The camera, album and cancel buttons are not looked up here because they live in the popup
     * built by showPopview.
     */
    private void initControl() {
        initTitle();
        lin_avatar = (LinearLayout) findViewById(R.id.lin_avatar);
        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        edit_mobile = (EditText) findViewById(R.id.edit_mobile);
        radioBtn_MM = (RadioButton) findViewById(R.id.radioBtn_MM);
        radioBtn_GG = (RadioButton) findViewById(R.id.radioBtn_GG);
        radioBtn_secrecy = (RadioButton) findViewById(R.id.radioBtn_secrecy);
        lin_birthday = (LinearLayout) findViewById(R.id.lin_birthday);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        edit_hometown = (EditText) findViewById(R.id.edit_hometown);
        edit_mail = (EditText) findViewById(R.id.edit_mail);
        edit_instr = (EditText) findViewById(R.id.edit_instr);

        lin_avatar.setOnClickListener(this);
        lin_birthday.setOnClickListener(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.inc_title);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        btn_left.setText("返回");
        btn_right.setText("保存");
        txt_title.setText("编辑个人资料");
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    /**
     * Does nothing when there is no current user, which leaves the form blank.
     */
    private void initData() {
        if(mUser != null){
            String avatarUrl = mUser.getAvatar();
            if(avatarUrl != null && avatarUrl.length() > 0){
                mImgManager.fetchDrawableOnThread(avatarUrl,img_avatar);
            }
            edit_nickname.setText(mUser.getNickname());
            edit_mobile.setText(mUser.getMobile());
            // The gender text maps to the radio buttons the same way the save branch maps them
            // back; any value other than the two shown selects the secrecy option.
            if(mUser.getGender().equals("女")){
                radioBtn_MM.setChecked(true);
            }else if(mUser.getGender().equals("男")){
                radioBtn_GG.setChecked(true);
            }else{
                radioBtn_secrecy.setChecked(true);
            }
            txt_birthday.setText(mUser.getBirthday());
            edit_hometown.setText(mUser.getCity());
            edit_mail.setText(mUser.getEmail());
            edit_instr.setText(mUser.getNote());
        }
    }

    /**
     * Builds a new popup on each call and reassigns btn_camera, btn_album and btn_cancel. Because
     * onClick compares views by identity, those branches match only the buttons of the latest
     * popup.
     */
    private void showPopview() {
        View view = getLayoutInflater().inflate(R.layout.pop_uploadimg, null);
        m_pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        m_pop.setFocusable(true);
        m_pop.setAnimationStyle(R.style.PopupAnimation);
        m_pop.setBackgroundDrawable(new BitmapDrawable());  //PopWindow必须设置背景方式，点击返回键背景才会消失
        // Anchored to the bottom of the window that holds the avatar view.
        m_pop.showAtLocation(img_avatar, Gravity.BOTTOM,0,0);

        btn_camera = (Button) view.findViewById(R.id.btn_camera);
        btn_album = (Button) view.findViewById(R.id.btn_album);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_camera.setOnClickListener(this);
        btn_album.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_LOCAL) { // 相册返回
            if (resultCode == RESULT_OK) {
                ContentResolver resolver = getContentResolver();
                try {
                    Uri originalUri = data.getData();
                    // Opens the chosen content through the ContentResolver, so content Uris from
                    // any provider can be read.
                    InputStream input = resolver.openInputStream(Uri.parse(originalUri.toString()));
                    // The buffer starts at 3500000 bytes and grows for a larger picture.
                    try {
                        m_PicBytes = getBytesFromInputStream(input,3500000);
                    } finally {
                        input.close();
                    }
                    // The bytes are uploaded only when they decode into a Bitmap, so content that
                    // is not an image is never sent.
                    pic = getPicFromBytes(m_PicBytes, null);
                    if (pic != null) {
                        img_avatar.setImageBitmap(pic); // 把得到的图片绑定在控件上显示
                        mEngine.uploadAvatar(m_PicBytes,this);
                    }
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                    Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == IMAGE_CAMERA) {// 相机返回
            // The camera branch shows the picture from photoUri and reads the bytes back from the
            // picPath recorded at launch; unlike the album branch, it uploads them without
            // decoding them first.
            if (resultCode == RESULT_OK) {
                img_avatar.setImageURI(photoUri);
                m_PicBytes = FileEngine.readtobytes(picPath);
                mEngine.uploadAvatar(m_PicBytes,this);
            }
        }
    }
    
    /**
     * Reads the stream to its end in 4096-byte chunks and returns exactly the bytes read. An empty
     * stream gives a zero-length array. bufsiz is the starting size; the buffer doubles whenever a
     * chunk does not fit.
     */
    public static byte[] getBytesFromInputStream(InputStream inputStream, int bufsiz)throws java.io.IOException {
        byte[] bytes = new byte[4096];
        byte[] content;
        int len;
        ByteBuffer bb = ByteBuffer.allocate(bufsiz);
        int total = 0;
        while ((len = inputStream.read(bytes)) != -1) {
            // With bufsiz 3500000, suppose 3499000 bytes are already stored when a 4096-byte chunk
            // arrives. Only 1000 bytes remain, so a buffer of 3500000*2+4096 = 7004096 is
            // allocated and the old contents are copied in after a flip. Adding len guarantees the
            // chunk fits even when bufsiz is 0.
            if (bb.remaining() < len)
                bb = ByteBuffer.allocate(bb.capacity() * 2 + len).put((ByteBuffer) ((Buffer) bb).flip());
            bb.put(bytes, 0, len);
            total += len;
        }
        // total equals the buffer's write position at this point; the flip below switches it to
        // reading from 0, so get copies exactly the bytes written.
        content = new byte[total];
        ((Buffer) bb).flip();
        bb.get(content, 0, total);
        return content;
    }
    
    /**
     * Returns null for null bytes, and also whenever BitmapFactory cannot decode them; a null opts
     * uses the default decoding.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        Bitmap bm = null;
        if (bytes != null) {
            if (opts != null) {
                bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return bm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached avatar bitmaps are released and the "userinfoedit" observer is removed, so the
        // engine stops sending replies to this finished activity.
        mImgManager.clearBitmap();
        mEngine.removeObserver("userinfoedit");
    }

    /**
     * Writes the picked date as "yyyy-MM-dd", padding month and day to two digits and adding 1 to
     * the zero-based month. For example, 1990, 2 and 5 become "1990-03-05", which the birthday
     * branch of onClick parses back. The date only reaches the server when the save button is
     * pressed.
     */
    private DatePickerDialog.OnDateSetListener m_dateListener  =new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int month,int dayOfMonth) {
            String birthday = year + "";
            if (month + 1 < 10) {
                birthday += "-0" + (month + 1);
            } else {
                birthday += "-" + (month + 1);
            }
            if (dayOfMonth < 10) {
                birthday += "-0" + dayOfMonth;
            } else {
                birthday += "-" + dayOfMonth;
            }
            txt_birthday.setText(birthday);
        }
    };
}
