/*
 * Registration screen that only inflates activity_consumer_register and adds no behaviour of its
 * own.
 */
package com.mobile.kseb;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ConsumerRegister  extends  AppCompatActivity
{



@Override
	public void onCreate(Bundle savedData)
	{
		super.onCreate(savedData);
		setContentView(R.layout.activity_consumer_register);
		

	}
}
