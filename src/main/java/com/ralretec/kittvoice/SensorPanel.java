/*
 * Shows live readings from up to six device sensors, one at a time, in a single text view.
 * onCreate looks up each sensor type once and keeps null where the device has none. A radio button
 * per sensor announces by speech whether its sensor was found. onResume registers this activity
 * for every sensor and onPause unregisters it, so readings arrive only while the screen is in
 * front. onSensorChanged writes an event to the meter only if it comes from the sensor whose
 * button is checked.
 */
package com.ralretec.kittvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;

public class SensorPanel extends AppCompatActivity implements SensorEventListener {
    /**
     * Each field stays null when the device has no sensor of that type; the button listeners test
     * this to choose their spoken message.
     */
    private Sensor accelerometer,gyroscope,rotationmeter,lightmeter,pressuremeter,temperature;
    SensorManager sensorManager;
    TextView meter;
    RadioButton acc,gy,tem,pres,rot,lig;
    /**
     * Formatter set in onCreate to exactly one fraction digit, using the default locale's
     * separators, so some locales print a comma.
     */
    NumberFormat ni;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            //hide navigation and status bar
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spedo_meter);
        sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        meter=findViewById(R.id.acc);
        AdView mAdView=findViewById(R.id.hbot);
        AdRequest request = new AdRequest.Builder().build();
        // The request is built for every user but only sent when the VIP flag is false, so VIP
        // users never load the banner.
        if(!GlobalDetails.vip_user)
        {
            mAdView.loadAd(request);
        }
        ni=NumberFormat.getNumberInstance();
        // Setting both max and min to 1 fixes output at one decimal place: 9.81 becomes "9.8" and
        // 3 becomes "3.0".
        ni.setMaximumFractionDigits(1);
        ni.setMinimumFractionDigits(1);
        acc=findViewById(R.id.acc_meter);
        tem=findViewById(R.id.temp_meter);
        pres=findViewById(R.id.pressure_meter);
        rot=findViewById(R.id.rotation_meter);
        gy=findViewById(R.id.gy_meter);
        lig=findViewById(R.id.light_meter);
        // All six buttons follow the same pattern: on becoming checked, each speaks through the
        // main activity whether its sensor field is non-null, with GlobalDetails.myname appended.
        // Unchecking says nothing.
        acc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(accelerometer != null)
                    { MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null); }
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname, null);}
                }
            }
        });
        tem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(temperature != null)
                    {MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null);}
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname,  null);}
                }
            }
        });
        lig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(lightmeter != null)
                    {MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null);}
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname, null);}

                }
            }
        });
        gy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(gyroscope != null)
                    {MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null);}
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname, null);}
                }
            }
        });
        rot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(rotationmeter != null)
                    {MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null);}
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname, null);}
                }
            }
        });
        pres.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    if(pressuremeter != null)
                    {MainActivity.main.speechThis("Sensor is initiated "+GlobalDetails.myname, null);}
                    else{MainActivity.main.speechThis("this sensor is malfunctioning "+GlobalDetails.myname, null);}
                }
            }
        });
        // Lookups run after the listeners are attached; the listeners only read the fields on a
        // later click, by which time they are set. Each getDefaultSensor is called twice, once to
        // test and once to store, and a missing type leaves the field null.
        if(sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null)
        {
            // Linear acceleration excludes gravity, so a device at rest reads near zero on all
            // axes rather than about 9.8 on one.
            accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null)
        {
            temperature=sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
        {
            gyroscope=sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null)
        {
            lightmeter=sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null)
        {
            pressuremeter=sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
        {
            // Rotation vector values are unitless components, which is why that branch prints no
            // unit.
            rotationmeter=sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }
    /**
     * Accuracy changes are ignored; readings are shown whatever accuracy they report.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
    if(ni != null)
    { if(sensorEvent.sensor==accelerometer&&acc.isChecked()){
        // The ternary adds "+" only for values at or above zero, since the formatter already
        // prints "-" for negatives. For x 0.27, y -2.36 and z 9.81, the lines read "+0.3", "-2.4"
        // and "+9.8", each followed by ms(-2).
        meter.setText("X axis - "+(sensorEvent.values[0] >= 0 ? "+"+ni.format(sensorEvent.values[0]) : ni.format(sensorEvent.values[0]))+" ms(-2)\n"+
                "Y axis - "+(sensorEvent.values[1] >=0 ? "+"+ni.format(sensorEvent.values[1]) : ni.format(sensorEvent.values[1]))+" ms(-2)\n" +
                "Z axis - "+(sensorEvent.values[2] >= 0 ? "+"+ni.format(sensorEvent.values[2]) : ni.format(sensorEvent.values[2]))+" ms(-2)");
    }
    else if(sensorEvent.sensor==lightmeter&&lig.isChecked())
    {
        // Light, temperature and pressure report a single value, so only values[0] is read.
        meter.setText((ni.format(sensorEvent.values[0]))+" lx");
    }
    else if(sensorEvent.sensor==gyroscope&&gy.isChecked())
    {
        meter.setText("X axis - "+(sensorEvent.values[0] >= 0 ? "+"+ni.format(sensorEvent.values[0]) : ni.format(sensorEvent.values[0]))+" radS(-1)\n"+
                "Y axis - "+(sensorEvent.values[1] >= 0 ? "+"+ni.format(sensorEvent.values[1]) : ni.format(sensorEvent.values[1]))+" radS(-1)\n" +
                "Z axis - "+(sensorEvent.values[2] >= 0 ? "+"+ni.format(sensorEvent.values[2]) : ni.format(sensorEvent.values[2]))+" radS(-1)");
    }
    else if(sensorEvent.sensor==temperature&&tem.isChecked())
    {
        meter.setText((ni.format(sensorEvent.values[0])+" °C"));
    }
    else if(sensorEvent.sensor==rotationmeter&&rot.isChecked())
    {
        meter.setText("X axis - "+(sensorEvent.values[0] >=0 ? "+"+ni.format(sensorEvent.values[0]) : ni.format(sensorEvent.values[0]))+"\n"+
                "Y axis - "+(sensorEvent.values[1] >=0 ? "+"+ni.format(sensorEvent.values[1]) : ni.format(sensorEvent.values[1]))+"\n" +
                "Z axis - "+(sensorEvent.values[2] >=0 ? "+"+ni.format(sensorEvent.values[2]) : ni.format(sensorEvent.values[2])));
    }
    else if(sensorEvent.sensor==pressuremeter&&pres.isChecked())
    {
        meter.setText((ni.format(sensorEvent.values[0])+" hPa"));
    }
    }}
    @Override
    protected void onResume() {
        super.onResume();
        // All six are registered at the normal delay each time the activity resumes, pairing with
        // the single unregister in onPause.
        sensorManager.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,lightmeter,SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,temperature,SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,gyroscope,SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,pressuremeter,SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this,rotationmeter,SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering this listener from every sensor at once stops sensor deliveries while the
        // activity is paused.
        sensorManager.unregisterListener(this);
    }
}
