/*
 * Dialog fragment that shows the help layout in an AlertDialog with a close button. It reports
 * both closing by that button and cancelling to an optional dismiss listener.
 */
package com.calvetec.root.saver.hibernation.pro.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.calvetec.root.saver.hibernation.pro.R;
import com.tafayor.taflib.ui.PersistingDialogFragment;

public class HelpDialog extends PersistingDialogFragment
{
	/**
	 * Passed to the builder as its theme resource. It stays 0 unless setTheme runs before the
	 * dialog is created, in which case the builder takes the default alert dialog theme from the
	 * activity.
	 */
	private int mTheme;


	public void setTheme(int theme)
	{
		mTheme = theme;
	}


	DialogInterface.OnDismissListener mOnDismissListener;

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		mOnDismissListener = onDismissListener;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
        builder.setIcon(R.drawable.ic_help_mini);
        LayoutInflater inflater = getActivity().getLayoutInflater();
		View content = inflater.inflate(R.layout.dialog_help, null);
		builder.setView(content);
        builder.setTitle(R.string.uiHelp_dialogTitle);
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				// The listener is optional; with none set, the close button just dismisses the
				// dialog.
				if(null!=mOnDismissListener)
					mOnDismissListener.onDismiss(dialog);
			}
		});

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		super.onCancel(dialog);
        
		if(null!=mOnDismissListener)
			mOnDismissListener.onDismiss(dialog);
    }
    
}
