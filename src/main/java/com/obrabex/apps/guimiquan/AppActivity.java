/*
 * An empty class whose single test method does nothing.
 */
package com.obrabex.apps.guimiquan;

public class AppActivity {
    
    public void test(){
    }
    
}
