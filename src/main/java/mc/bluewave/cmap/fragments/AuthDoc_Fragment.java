/*
 * Shows an authentication message with an optional Confirm button that, when pressed, looks up an
 * item by the URL suffix from the fragment arguments and hands it to NextItemProvider to open
 * next. Arguments are read in onActivityCreated, which runs after onCreateView has bound the
 * views, and only then does SetData fill them, so the views must exist before SetData runs. If no
 * application domain is set, the app start routine runs instead, and any exception during setup
 * restarts the application.
 */
package mc.bluewave.cmap.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mc.bluewave.cmap.R;
import mc.bluewave.cmap.activities.CMAP_Application;
import mc.bluewave.cmap.contentloaders.NextItemProvider;
import mc.bluewave.cmap.dal.Items_Helper;
import mc.bluewave.cmap.models.Item;
import mc.bluewave.cmap.tools.UtilityClass;
import mc.bluewave.cmap.ui.StyledButton;
import mc.bluewave.cmap.ui.styles.StyleUtilityClass;

public class AuthDoc_Fragment extends Fragment {

	/**
	 * Kept from onAttach and used as the Context for helpers and for posting work to the UI
	 * thread.
	 */
	private Activity mContext;
	private NextItemProvider CPV;
	private String title = "";
	private Item Auth_Item = null;
	private String URL_Suffix = "";
	private String callerAnalyticTag = "";
	/**
	 * These defaults apply only when the fragment has no arguments; with arguments every field is
	 * overwritten, and a missing string key yields null.
	 */
	private String authDocBtTxt = "Load Document ?";
	private String msgTxt;
	private boolean authDocBtVisible = false; 
	private TextView msgBtTxtView;
	private TextView msgTxtView;
	private Button authDocBt;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			if (CMAP_Application.domain != null) {
				CPV = new NextItemProvider(mContext);
				setExtras();
				SetData();
			} else {
				UtilityClass._Start(mContext);
			}
		} catch (Exception e) {
			Log.e("[AuthDoc]", "Exit", e);
			UtilityClass._ReStart_Application(mContext);
		}
	}

	private void setExtras() {
		Bundle objetbundle = this.getArguments();
		if (objetbundle != null) {
			title = objetbundle.getString("title");
			URL_Suffix = objetbundle.getString("URL_Suffix");
			callerAnalyticTag = objetbundle.getString("analytic_tag");
			msgTxt = objetbundle.getString("message");
			authDocBtVisible = objetbundle.getBoolean("button");
			authDocBtTxt = objetbundle.getString("buttonTxt");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.auth_doc_fragment, container,
				false);
		StyleUtilityClass.setBackgroundColor(mContext, root);
		msgTxtView = (TextView) root.findViewById(R.id.authMsg);
		msgBtTxtView = (TextView) root.findViewById(R.id.authBtMsg);
		authDocBt = (Button) root.findViewById(R.id.authBt);
		return root;
	}
	
	public void authentificate() {
		if (!UtilityClass.IsNullOrEmpty(URL_Suffix)) {
			Log.v("[Authenticate Document]", "Reload");
			// The fragment is marked finished before the lookup, so this happens even when no item
			// matches the suffix.
			UtilityClass._MarkFragmentAsFinish(this);
			Auth_Item = (new Items_Helper(mContext)).getItemByURLSuffix(URL_Suffix);
			if (Auth_Item != null)
				CPV.setNextByType(Auth_Item, callerAnalyticTag);
		}
		else {
			// The toast is posted through runOnUiThread so the error shows whichever thread calls
			// this method.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilityClass.show_Toast(mContext, UtilityClass.getLabelByUserLanguageName(mContext,"L_Error_Text"));
				}});
		}
	}
	
	private void SetData() {
		if (!UtilityClass.IsNullOrEmpty(msgTxt))
			msgTxtView.setText(Html.fromHtml(UtilityClass._DocumentText(mContext, msgTxt)));
		
		// The button handler is passed by method name: the string below names authentificate, so
		// renaming that method means changing this string too.
		if (authDocBtVisible) {
			authDocBt.setText(Html.fromHtml("<b>Confirm</b>"));
			msgBtTxtView.setTextColor(StyleUtilityClass.AdminFontColor());
			msgBtTxtView.setText(Html.fromHtml("<i>" + authDocBtTxt + "</i>"));
			StyledButton.setOnClickListener(AuthDoc_Fragment.class, this, authDocBt, "authentificate");
		}
		else
			authDocBt.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilityClass.SystemGC();
		Log.i("[Auth Document]", "Destroy");
	}
}
