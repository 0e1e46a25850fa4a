/*
 * Displays a result screen from the pkruler layout, with the integer scores from the RED and BLUE
 * intent extras. Leaving through the image tap or the back key calls GoMainPage, which sends a
 * fixed Send_3A command, then after a one-second delay opens SimplifyActivity or MenuActivity
 * based on the Config simplify style, and closes this activity.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.base.MyAlert;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class PkResultruler extends MRAActivity {

	@Override
	public void InitIntenerface() {

	}

	@Override
	public void InitParmeter() {

	}

	@Override
	public void InitTouch() {
	}

	ImageView imageView;
	ImageView imageView2;
	TextView pkR;
	TextView pkB;

	private Config config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pkruler);
		Variable.NextPage = Variable.Page.GameResultsActivity;
		imageView = (ImageView) findViewById(R.id.imageView6);
		config = Config.getInstance(this);
		pkR = (TextView) findViewById(R.id.pkR);
		pkB = (TextView) findViewById(R.id.pkB);
		// getIntExtra falls back to 0 when the launching intent has no score under that key.
		int red1 = getIntent().getIntExtra("RED", 0);
		int blue1 = getIntent().getIntExtra("BLUE", 0);
		pkR.setText(String.valueOf(red1));
		pkB.setText(String.valueOf(blue1));
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoMainPage();
			}
		});
		// When nowItem is 8 both scores stay set but are not shown.
		if (Variable.nowItem == 8) {
			pkR.setVisibility(View.INVISIBLE);
			pkB.setVisibility(View.INVISIBLE);
		}
		
		if (config.getSimplifyStyle() != 0) {
			MyAlert.showNMNS_QRCode_dialog(this,
					new MyAlert.OnDialogClickListener() {
						@Override
						public void onDialogClick(View arg0, boolean is_ok) {

						}
					});
		}

	}

	private void GoMainPage() {
		Variable.protocol_App.Send_3A("00,00,00,00,00,00,00,00");
		// The delayed runnable runs after Send_3A has been called, not before.
		Variable.TimerLoop.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// A nonzero style also updates the shared LastPage and NowPage before
				// SimplifyActivity starts.
				if (config.getSimplifyStyle() != 0) {
					Variable.LastPage = Variable.NowPage;
					Variable.NowPage = Variable.Page.MainActivity;
					intent = new Intent(PkResultruler.this, SimplifyActivity.class);
				} else {

					intent = new Intent(PkResultruler.this, MenuActivity.class);

				}
				startActivity(intent);
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
				 finish();
			}
		}, 1000);
	}

	@Override
	public void setBackKeyClick() {
		GoMainPage();
	}

}
