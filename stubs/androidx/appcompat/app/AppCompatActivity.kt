// Stand-in for androidx.appcompat, which no reachable registry serves: the plain Activity beneath it.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
