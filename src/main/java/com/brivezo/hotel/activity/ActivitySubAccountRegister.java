/*
 * Registers a new account by phone number and then logs the user straight in. The user first asks
 * for an SMS code, which needs an 11-character phone and no code sent in the last three minutes.
 * The user then submits the phone, the password twice and the code, and the passwords go out as
 * MD5 hashes. All three requests run as async tasks whose replies come back to AsyncUpdateUI, told
 * apart by token. A successful registration starts the login request with the phone and password
 * saved in fields during registration. A successful login stores the session in static fields of
 * ActivitySubAccountLogin and BriveZoApp and returns to the previous page.
 */
package com.brivezo.hotel.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivezo.hotel.R;
import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.net.HttpUtil;
import com.brivezo.hotel.protocol.BrivezoService;
import com.brivezo.hotel.protocol.BrivezoServiceResult;
import com.brivezo.hotel.protocol.ServiceParameters;
import com.brivezo.hotel.protocol.asynctask.BrivezoAsyncServiceTask;
import com.brivezo.hotel.util.Md5Sum;
import com.brivezo.hotel.util.TimeUtil;
import com.mobclick.android.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySubAccountRegister extends ActivitySub implements View.OnClickListener, BrivezoAsyncServiceTask.IAsyncUpdateListener
{
	/**
	 * Tokens tag each async request so AsyncUpdateUI can tell which reply it received.
	 */
	private static final int TOKEN_USER_REGISTER = 1;
	private static final int TOKEN_USER_LOGIN = 2;
	private static final int TOKEN_GET_VALIDCODE = 3;
	/**
	 * Lock-out after a code is sent: 60 * 3 * 1000 = 180000 ms, which is three minutes.
	 */
	private static final int VALID_CODE_BLOCK_TIME = 60 * 3 * 1000;
	/**
	 * Status codes in the code request's reply. Any other value is ignored and shows no toast.
	 */
	private final int GET_VALIDCODE_STATUS_SUCCESS = 0;
	private final int GET_VALIDCODE_STATUS_BUSY = 1;
	private final int GET_VALIDCODE_STATUS_UNKNOWN_ERROR = 2;
	/**
	 * Status codes in the registration reply, matched in AsyncUpdateUI. Unlisted values show a
	 * generic failure, while 400 returns early with no message.
	 */
	private final int REGISTER_STATUS_SUCCESS = 0;
	private final int REGISTER_STATUS_PASSWORD_INCONFORMITY = 2;
	private final int REGISTER_STATUS_ACCOUNT_EXIST = 1;
	private final int REGISTER_STATUS_WRONG_VALIDCODE = 3;
	private final int REGISTER_STATUS_WRONG_PHONE = 4;
	
	private Context mContext;
	private Button btnGetCheckNum;
	private EditText edtPhone;
	private EditText edtPassword;
	private EditText edtRepassword;
	private EditText edtCheckNum;
	private Button btnConfirm;
	/**
	 * Phone and plain password captured when the register request is sent. The follow-up login and
	 * saveLoginInfo reuse them, so login only makes sense after a registration in this same
	 * instance.
	 */
	private String password;
	private String phone;
	/**
	 * Set when a code has been sent and cleared by a background thread after the lock-out. It is
	 * volatile because that thread writes it while the UI thread reads it.
	 */
	private volatile boolean getValidCodeBlocked = false;
	
	/** Asks for the keyboard after a resume; cancelled when the page pauses */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_account_register);
		
		this.mContext = this;
		
		this.btnGetCheckNum = (Button)findViewById(R.id.btn_get_check_num);
		this.btnGetCheckNum.setOnClickListener(this);
		
		this.edtPhone = (EditText)findViewById(R.id.edit_phone);
		this.edtPhone.setText("");
		
		this.edtPassword = (EditText)findViewById(R.id.edit_password);
		this.edtPassword.setText("");
		
		this.edtRepassword = (EditText)findViewById(R.id.edit_repassword);
		this.edtRepassword.setText("");
		
		this.edtCheckNum = (EditText)findViewById(R.id.edit_check_num);
		this.edtCheckNum.setText("");
		this.edtCheckNum.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The Done action on the code field works like the confirm button, with the same
				// analytics event. Other actions return false and are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
                    MobclickAgent.onEvent(ActivitySubAccountRegister.this,
                        "register_2_3", BriveZoApp.CHANNEL_NAME);
				    sendUserRegisterRequest();
				    return true;
				}
				return false;
			}
		});
		
		this.btnConfirm = (Button)findViewById(R.id.btn_confirm);
		this.btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{	
		super.onResume();
		
		MobclickAgent.onEvent(this, "enter_register", BriveZoApp.CHANNEL_NAME);
		ActivityMain.setLayHeadTitleVisible(false);
		ActivityMain.setLayBackVisible(false);
		
        // A new Timer is made on each resume because onPause cancels the old one, and a cancelled
        // java.util.Timer cannot schedule again. The task runs after 500 ms.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.showSoftInput(edtPhone, 0);
            }
        }, 500);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		timer.cancel();
		
		// Hides the keyboard as the page pauses, after the pending keyboard request has been
		// cancelled.
		hiddenSoftInputWindow();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_get_check_num:
            {
                // Only the length is checked here: exactly 11 characters, so 10 or 12 are refused.
                // This code does not check that the characters are digits.
                if (edtPhone.getText().length() != 11)
                {
                    Toast.makeText(mContext, "请填写正确的本机号码, 如果号码不正确将无法收到验证信息", Toast.LENGTH_SHORT).show();
                }
                else if (getValidCodeBlocked)
                {
                    Toast.makeText(mContext, "亲, 验证码已发过了, 等一会好吗", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The dialog opened here is closed by AsyncUpdateUI when the code reply
                    // arrives.
                    ActivityMain.showProgressDialog();
                    sendGetValidcodeRequest();
                }
                return;
            }
			case R.id.btn_confirm:
            {
                MobclickAgent.onEvent(this, "register_2_3", BriveZoApp.CHANNEL_NAME);
                sendUserRegisterRequest();
                return;
            }
		}
	}

    /**
     * Reads the phone from the field again rather than using this.phone, which is only set during
     * registration.
     */
    protected void sendGetValidcodeRequest()
    {
        String phone = this.edtPhone.getText().toString();
        
        ServiceParameters param = new ServiceParameters();
        param.add("action", "user_get_validcode");
        param.add("mobile", phone);
        param.add("type", "1");
        
        BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
        BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(
                TOKEN_GET_VALIDCODE, service, this);
        task.execute();
    }
	
    private void hiddenSoftInputWindow()
    {
        try
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard only when the input method is active and a view holds focus,
			// because the window token comes from that view. Any exception is printed and ignored.
			if(imm.isActive() && getCurrentFocus() != null)
			{
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Checks run in order and stop at the first failure with a toast: a phone of 11 characters,
     * then both passwords of at least 6 characters (lengths 5 and 8 fail), then a non-empty code.
     * Whether the two passwords match is left to the server, which replies with
     * REGISTER_STATUS_PASSWORD_INCONFORMITY.
     */
    private void sendUserRegisterRequest()
    {
    	if (edtPhone.getText().length() != 11)
		{
			Toast.makeText(mContext, "请填写正确的本机号码", Toast.LENGTH_SHORT).show();
		}
        else
        {
            int pwdLength = this.edtPassword.getText().length();
            int repwdLength = this.edtRepassword.getText().length();
            if (pwdLength < 6 || repwdLength < 6)
            {
                Toast.makeText(this.mContext, "密码要求至少6位", Toast.LENGTH_SHORT).show();
            }
            else
            {
                int checkNumLen = this.edtCheckNum.getText().length();
                if (checkNumLen == 0)
                {
                    Toast.makeText(this.mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    MobclickAgent.onEvent(BriveZoApp.Instance, "register", BriveZoApp.CHANNEL_NAME);
                    
                    ActivityMain.showProgressDialog("正在注册, 请稍候...");
                    
                    // Phone and password are kept in fields for the login that follows a
                    // successful registration.
                    this.phone = this.edtPhone.getText().toString();
                    this.password = this.edtPassword.getText().toString();
                    String repassword = this.edtRepassword.getText().toString();
                    String checkNum = this.edtCheckNum.getText().toString();
                    
                    ServiceParameters param = new ServiceParameters();
                    param.add("action", "user_register");
                    param.add("mobile", this.phone);
                    // Both password fields are sent as hashes from Md5Sum.makeMd5, not as the
                    // typed text.
                    param.add("password", Md5Sum.makeMd5(this.password));
                    param.add("re_password", Md5Sum.makeMd5(repassword));
                    param.add("valid_code", checkNum);
                    param.add("channel", BriveZoApp.CHANNEL_NAME);
                    
                    BrivezoService service = new BrivezoService(mContext, HttpUtil.DEFAULT_HOST, param);
                    BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(
                            TOKEN_USER_REGISTER, service, this);
                    task.execute();
                }
            }
        }
    }

    /**
     * Chains login onto registration. The dialog was just dismissed in AsyncUpdateUI, so a new
     * login message is shown before sending the request, whose reply comes back under
     * TOKEN_USER_LOGIN.
     */
    private void handleRegisterSucceed()
    {
        ActivityMain.showProgressDialog("正在登录, 请稍后...");
        sendUserLoginRequest();
    }
    
    private void sendUserLoginRequest()
    {
        MobclickAgent.onEvent(this.mContext, "login", BriveZoApp.CHANNEL_NAME);
        
        // One timestamp feeds both the time_stamp field and the signed key, so the two agree. enc
        // is the MD5 of the key that ActivitySubAccountLogin builds from the phone, the plain
        // password and that timestamp.
        String timestamp = TimeUtil.buildTimestamp().toString();
        
        ServiceParameters param = new ServiceParameters();
        param.add("action", "user_login");
        param.add("mobile", this.phone);
        param.add("password", Md5Sum.makeMd5(password));
        param.add("time_stamp", timestamp);
        param.add("enc", Md5Sum.makeMd5(ActivitySubAccountLogin.buildEncryptKey(this.phone, this.password, timestamp)));

        BrivezoService service = new BrivezoService(BriveZoApp.Instance, HttpUtil.DEFAULT_HOST, param);
        BrivezoAsyncServiceTask task = new BrivezoAsyncServiceTask(
                TOKEN_USER_LOGIN, service, this);
        task.execute();
    }
    
	@Override
	public void AsyncUpdateUI(int token, String queryId,
			BrivezoServiceResult result)
	{
		// Closed before branching, so every reply closes the dialog opened for its request.
		// handleRegisterSucceed opens a new one afterwards.
		ActivityMain.dismissProgressDialog();
		
		if (token == TOKEN_USER_REGISTER)
		{
			// A null result or status 400 ends here with no toast; the dialog is already closed.
			if (result == null || result.getStatus() == 400)
			{
				return;
			}
			else
			{
				int status = result.getStatus();
				switch (status)
				{
					case REGISTER_STATUS_SUCCESS:
					{
						Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
						handleRegisterSucceed();
						break;
					}
					case REGISTER_STATUS_ACCOUNT_EXIST:
					{
						Toast.makeText(mContext, "该手机号码已被注册", Toast.LENGTH_SHORT).show();
						break;
					}
					case REGISTER_STATUS_PASSWORD_INCONFORMITY:
					{
						Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
						break;
					}
					case REGISTER_STATUS_WRONG_VALIDCODE:
					{
						Toast.makeText(mContext, "验证码填写错误", Toast.LENGTH_SHORT).show();
						break;
					}
					case REGISTER_STATUS_WRONG_PHONE:
					{
						Toast.makeText(mContext, "手机号码错误", Toast.LENGTH_SHORT).show();
						break;
					}
					default:
					{
						Toast.makeText(mContext, "注册失败, 请稍后重试", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
		
		if (token == TOKEN_USER_LOGIN)
		{
			// Login succeeds only with status 0. A null result or any other status shows a failure
			// toast and stays on this page.
			if (result == null || result.getStatus() != 0)
			{
			    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
                // Defaults remain when a key is absent or parsing throws: an empty session id and
                // user id -1. They are stored below just the same.
                String sessionId = "";
                int userId = -1;
                try
                {
                    JSONObject object = result.getJsonObject();
                    if (object.has("session_id"))
                    {
                        sessionId = object.getString("session_id");
                    }
                    if (object.has("user_id"))
                    {
                        userId = object.getInt("user_id");
                    }
                    if(object.has("account"))
                    {
                    	BriveZoApp.Balance = object.getString("account");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Login state is written to both ActivitySubAccountLogin and BriveZoApp, and the
                // phone and plain password go to saveLoginInfo, before returning to the previous
                // page.
                ActivitySubAccountLogin.sSessionId = sessionId;
                ActivitySubAccountLogin.sIsLogin = true;
                BriveZoApp.Session_id = sessionId;
                BriveZoApp.Mobile = this.phone;
                BriveZoApp.userId = userId;
                BriveZoApp.saveLoginInfo(phone, password);
                ActivityMain.showActivityPre();
			}
		}
		
		if (token == TOKEN_GET_VALIDCODE)
		{
			// A null result means no reply and is shown as a network error. The lock-out starts
			// only on status 0.
			if (result == null)
			{
				Toast.makeText(mContext, "网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
			}
			else
			{
				int status = result.getStatus();
				switch (status)
				{
					case GET_VALIDCODE_STATUS_SUCCESS:
					{
						Toast.makeText(mContext, "验证码将以短信方式放送到您的手机", Toast.LENGTH_SHORT).show();
						blockGetValidCode();
						break;
					}
					case GET_VALIDCODE_STATUS_BUSY:
					{
						Toast.makeText(mContext, "系统繁忙, 请稍后再试", Toast.LENGTH_SHORT).show();
						break;
					}
					case GET_VALIDCODE_STATUS_UNKNOWN_ERROR:
					{
						Toast.makeText(mContext, "网络连接错误, 请稍后重试", Toast.LENGTH_SHORT).show();
						break;
					}
					default:
					{
                        break;
					}
				}
			}
		}
	}
	
    /**
     * Starts a new thread for each sent code. It sleeps for VALID_CODE_BLOCK_TIME (180000 ms) and
     * then clears the flag, so the code button works again after three minutes. If the thread is
     * interrupted, the flag stays set.
     */
    private void blockGetValidCode()
    {
        // blocked at once, so a tap right after the code was sent asks for none
        getValidCodeBlocked = true;
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(VALID_CODE_BLOCK_TIME);
                            getValidCodeBlocked = false;
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
           ).start();
    }
    
	@Override     
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key returns through ActivityMain's page stack and is consumed. Every other key
		// gets the default handling.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityMain.showActivityPre();
			consumed = true;
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;    
	}
}
