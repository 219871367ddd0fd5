package com.example.ligup.ligup.ui.components.verifyUser;

import android.support.v4.app.Fragment;

/**
 * The shared verify-user step. FragmentComplexRentVerifyUser only declares a field of this type
 * and does its RUT and foreign-document check itself, so no member is used yet.
 */
public class FragmentGeneralComponentVerifyUser extends Fragment {
}
