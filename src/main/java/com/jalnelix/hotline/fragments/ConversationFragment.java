package com.jalnelix.hotline.fragments;

import android.app.Fragment;

import java.util.ArrayList;

public class ConversationFragment extends Fragment {
    public static ArrayList<String> name = new ArrayList<>();
    public static ArrayList<String> images = new ArrayList<>();
}
