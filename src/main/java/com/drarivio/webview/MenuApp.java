/*
 * Holds the drawer menus as "label>url" rows, which MainActivity.initMenu splits at ">";
 * ServerCache.PUBLISH picks between menu_utama and menu_review.
 */
package com.drarivio.webview;

public class MenuApp {
    /**
     * The first row loads at start-up. The "exit" row's value is a token that
     * onNavigationItemSelected turns into the exit prompt rather than a page. Rows that share a
     * URL still get separate items.
     */
    public static String[] menu_utama = new String[]{
            "Home>http://blog.example/2018/03/penjelasan.html",
            "Togel Master jitu-Prediksi Akurat>https://play.google.com/store/apps/details?id=com.example.predictor",
            "Mantra Jawa kuno>http://blog.example/p/mantrajawa-kuno.html",
            "Pemanis Sugma>http://blog.example/p/blog-page_24.html",
            "Raga Sugma>http://blog.example/p/blog-page_1.html",
            "Mantra Kaca Benggala>http://blog.example/p/ilmu-tembus-pandang.html",
            "Mantra Kadigdayaan>http://blog.example/p/ilmu-gunting-tingkat-puncak-sangat.html",
            "Ajian Kejantanan>http://blog.example/p/blog-page_57.html",
            "Pesugihan Putih>http://blog.example/p/pesugihan-putih.html",
            "Ajian Legendaris>http://blog.example/p/ajian-legendaris.html",
            "Mantra Sedulur Kembar>http://blog.example/p/blog-page_97.html",
            "Kumpulan Mantra2>http://blog.example/p/mantrajawa-kuno.html",
            "Exit>exit"
    };

    public static String[] menu_review = new String[]{
            "Welcome>http://blog.example/2018/03/penjelasan.html",
    };
}
