/*
 * Reads one file from the app's assets folder into a single string, line by line.
 */
package com.caldarel.uav.support;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetReader {
    public static String readAsset(Context context,String Filename) {
        String Result="";//设置返回值
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(Filename));
            //由于要读取的文件在assets文件夹下 所以使用的是assets.open
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            // readLine() drops line terminators and they are not added back, so lines are joined
            // with nothing between them.
            while((line = bufReader.readLine()) != null)
                Result += line;
        } catch (Exception e) {
            // Any failure, such as a missing asset, is only logged, and the caller gets whatever
            // text was gathered before it.
            e.printStackTrace();
        }
        return Result;//这里读取到末尾，即文件保存在Result中
    }
}
