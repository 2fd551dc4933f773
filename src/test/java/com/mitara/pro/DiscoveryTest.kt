/*
 * Drives the home, search, more-list and ranking screens of MainActivity under Robolectric against
 * ApiServer. It checks which users the rows show and which screens a tap starts. Lists fill from
 * asynchronous requests, so every check polls with waitFor before it reads views. Seeded users are
 * matched through the seeds map, and accounts made in a test come from register or anchor.
 * ApiServer calls such as setBalance or approve change server data before or while a screen loads.
 * The names helper gathers nickname texts from several view ids, so one helper serves the hot,
 * recommended, menu and rank rows.
 */
package com.mitara.pro

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bigkoo.convenientbanner.ConvenientBanner
import com.mitara.pro.activity.WebViewActivity
import com.mitara.pro.activity.fragment.MineFragment
import com.mitara.pro.activity.fragment.home.ActiveFragment
import com.mitara.pro.activity.fragment.home.HomeFragment
import com.mitara.pro.activity.fragment.home.HomeMoreListActivity
import com.mitara.pro.activity.fragment.rank.HomeRankFragment
import com.mitara.pro.activity.home.SearchActivity
import com.mitara.pro.activity.main.MainActivity
import com.mitara.pro.activity.profile.ProfileActivity
import com.mitara.pro.adapter.LazyPagerAdapter
import com.mitara.pro.bean.DynamicBean
import com.mitara.pro.helper.PreferenceHelper
import com.mitara.pro.http.BaseUrl
import com.mitara.pro.widget.HomeHotView
import com.mitara.pro.widget.HomeRecomView
import com.zhouyou.http.EasyHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.ApiServer

/** Home tabs and lists, search, a section's whole list and the rankings (jobs C1 to C4). */
class DiscoveryTest : SocialAppTest() {
    /**
     * Maps the nickname of each user the server already holds to that user's id. A tapped row's
     * nickname is looked up here to get the expected targetUserId extra, because the order of the
     * rows is not fixed from run to run.
     */
    private val seeds = mapOf("小雪" to 10001L, "安娜" to 10002L, "Lily" to 10003L, "糖糖" to 10004L)

    /**
     * Sets currentItem before reading the page, so the pager treats it as the current page.
     * requireView throws if the page's fragment has no view yet.
     */
    private fun pageView(pager: ViewPager, index: Int): View {
        pager.currentItem = index
        return (pager.adapter as LazyPagerAdapter).getItem(index).requireView()
    }

    /**
     * Nicknames of the list's items. Each item is cast to DynamicBean, so any other item type
     * throws a ClassCastException.
     */
    private fun data(list: RecyclerView) = list.items().map { (it as DynamicBean).nickname }

    /**
     * The row widgets keep the nickname under different ids: four slots in the hot row, tv_name
     * elsewhere. All five ids are collected in that order and blank texts are dropped, so empty
     * slots do not count toward size checks such as the three in activeTab.
     */
    private fun names(root: View) = (texts(root, R.id.tv_nickname) + texts(root, R.id.tv_nickname1) +
            texts(root, R.id.tv_nickname2) + texts(root, R.id.tv_nickname3) + texts(root, R.id.tv_name)).filter { it.isNotEmpty() }

    /** The active tab once it is made (the home tabs come from the server) and its hot and recommended rows are filled. */
    private fun activeTab(main: MainActivity): View {
        // The variable is reassigned on every poll because the fragment may not exist yet.
        // runCatching turns a missing fragment into null, so the loop keeps polling instead of
        // failing.
        var active: View? = null
        waitFor {
            active = runCatching { main.fragment(ActiveFragment::class.java).view }.getOrNull()
            // Both rows must be filled: the hot row with exactly three names and the recommended
            // row with at least one. The !! below throws if waitFor returned without a fragment
            // view.
            active?.find(HomeHotView::class.java)?.let { names(it).size == 3 } == true &&
                    active?.find(HomeRecomView::class.java)?.let { names(it).isNotEmpty() } == true
        }
        return active!!
    }

    @Test
    fun homeShowsTheServerTabsBannersAndRows() {
        val main = start(MainActivity::class.java)
        val home = main.fragment(HomeFragment::class.java).requireView()
        // The tabs are built from the server's answer, so the count is awaited before the titles
        // are compared in order.
        waitFor { texts(home, R.id.tv_tab_title).size == 5 }
        assertEquals(listOf("活跃", "关注", "新主播", "女神", "萌妹"), texts(home, R.id.tv_tab_title))

        val active = activeTab(main)
        // the rows are ordered by online state, which other runs may change
        val hot = active.find(HomeHotView::class.java)!!
        assertEquals(setOf("小雪", "安娜", "Lily"), names(hot).toSet())
        assertEquals(setOf("糖糖", "Lily"), names(active.find(HomeRecomView::class.java)!!).toSet())
        waitFor { data(active.findViewById(R.id.mRecyclerView)).contains("小雪") }

        // Taps the first hot slot. The expected id is looked up from whichever nickname sits first
        // at that moment, so a reordering between runs does not break the check.
        tap(hot.findViewById(R.id.layout_one))
        assertEquals(seeds[names(hot)[0]], nextStarted()!!.getLongExtra("targetUserId", 0))
        val banner = active.findViewById<ConvenientBanner>(R.id.bannerTop)
        // Child 0 of the banner's inner ViewPager is tapped as the banner image. It must start
        // WebViewActivity, and the page address is checked in the string form of the extras.
        tap(banner.find(ViewPager::class.java)!!.getChildAt(0))
        val web = nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.extras.toString().contains("https://h5.service.example/chat/html/"))

        // each menu tab lists its own users
        val girls = pageView(home.findViewById(R.id.mViewPager), 3)
        waitFor { names(girls).isNotEmpty() }
        assertEquals(setOf("小雪", "Lily"), names(girls).toSet())
    }

    @Test
    fun homeMenuErrorOffersARetry() {
        // Pointing the client under a bad path before MainActivity starts makes the home menu
        // request fail. The base URL is restored before the retry tap, so the retry can succeed.
        EasyHttp.getInstance().setBaseUrl(BaseUrl.getBaseUrl() + "down/") // the server answers every request with 404
        val main = start(MainActivity::class.java)
        val home = main.fragment(HomeFragment::class.java)
        val layout = home.mLoadService.loadLayout
        // Child 1 of the load layout is taken as the error page. Waiting until it exists and is
        // visible avoids tapping before it shows.
        waitFor { layout.childCount == 2 && layout.getChildAt(1).visibility == View.VISIBLE } // the timeout page
        EasyHttp.getInstance().setBaseUrl(BaseUrl.getBaseUrl())
        tap(layout.getChildAt(1))
        // The tab titles appearing after the tap show that the retry sent the menu request again.
        waitFor { texts(home.requireView(), R.id.tv_tab_title).size == 5 }
    }

    @Test
    fun anchorHomeListsNewUsersWithRefreshAndLoadMore() {
        // Eleven new users are one more than the ten rows of the first page awaited below.
        val users = (1..11).map { register() }
        anchor()
        val main = start(MainActivity::class.java)
        val home = main.fragment(HomeFragment::class.java).requireView()
        waitFor { texts(home, R.id.tv_tab_title).size == 3 }
        // An anchor gets three home tabs instead of the five a normal user gets.
        assertEquals(listOf("充值土豪榜", "活跃用户", "新注册用户"), texts(home, R.id.tv_tab_title))

        val page = pageView(home.findViewById(R.id.mViewPager), 2)
        val list = page.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { data(list).size == 10 }
        // Newest first. With users u1..u11, the first page must read u11 down to u2 (drop(1) then
        // reversed).
        assertEquals(users.drop(1).reversed().map { it.nickname }, data(list))

        // Scrolls to the end so that the pull up starts from the bottom. canScrollVertically(1)
        // turning false means there is no more room downward.
        list.scrollToPosition(10)
        waitFor { !list.canScrollVertically(1) }
        pull(page, up = true)
        waitFor { data(list).size > 10 }
        // The load-more page continues with the oldest of the eleven, users[0], at index 10.
        assertEquals(users[0].nickname, data(list)[10])

        // This user is registered after the list has loaded, so only the pull-down refresh from
        // the top can bring them in at index 0.
        val newcomer = register()
        list.scrollToPosition(0)
        waitFor { !list.canScrollVertically(-1) }
        pull(page, up = false)
        waitFor { data(list)[0] == newcomer.nickname }
    }

    @Test
    fun searchFindsUsersByNickname() {
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.sb_search))
        val search = started(SearchActivity::class.java)
        val list = search.findViewById<RecyclerView>(R.id.mRecyclerView)

        // Spaces alone count as no input. A toast is expected and no result rows appear.
        search.findViewById<EditText>(R.id.et_search).setText("  ")
        tap(search.findViewById(R.id.tv_search))
        assertToast("请输入搜索内容")
        assertEquals(listOf<String>(), texts(list, R.id.tv_name))

        // A one-character query must match every nickname containing it. containsAll leaves room
        // for other matching users.
        search.findViewById<EditText>(R.id.et_search).setText("小")
        tap(search.findViewById(R.id.tv_search))
        waitFor { texts(list, R.id.tv_name).isNotEmpty() }
        assertTrue(texts(list, R.id.tv_name).containsAll(listOf("小雪", "小明")))
        // The row is found by the index of its name, so result order does not matter. Its tap must
        // start ProfileActivity with that seeded user's id.
        tap(list.row(texts(list, R.id.tv_name).indexOf("小雪")))
        assertEquals(10001L, started(ProfileActivity::class.java).intent.getLongExtra("targetUserId", 0))
    }

    @Test
    fun moreListShowsTheWholeSection() {
        // activeTab waits until the recommended row is filled before its more link is tapped.
        val active = activeTab(start(MainActivity::class.java))
        tap(active.find(HomeRecomView::class.java)!!.findViewById(R.id.tv_more))
        val more = started(HomeMoreListActivity::class.java)
        assertEquals("推荐", more.findViewById<TextView>(R.id.title_name).text.toString())
        val list = more.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { names(list).isNotEmpty() }
        assertEquals(setOf("糖糖", "Lily"), names(list).toSet())
        // Index 1 of names matches row 1 only while each row gives exactly one nickname text.
        tap(list.row(1))
        assertEquals(seeds[names(list)[1]], nextStarted()!!.getLongExtra("targetUserId", 0))
    }

    @Test
    fun rankingsShowEachTypeAndTheOwnRank() {
        // A fan with a 5000 balance sends the new anchor a gift, so each of them can reach a
        // ranking.
        val star = anchor()
        val fan = register()
        ApiServer.setBalance(fan.id, 5000)
        gift(star.id)
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.tv_tab_rank))
        val rank = main.fragment(HomeRankFragment::class.java).requireView()
        val outer = rank.findViewById<ViewPager>(R.id.mViewPager)
        val self = rank.findViewById<View>(R.id.rel_rich_view)
        // Outer page 0 is checked for the anchor and page 1 for the fan. Inside each, inner pages
        // 0 and 1 must both list that user.
        for ((page, who) in listOf(0 to star, 1 to fan)) {
            val types = pageView(outer, page).findViewById<ViewPager>(R.id.mViewPager)
            for (period in 0..1) {
                val list = pageView(types, period)
                waitFor { names(list).contains(who.nickname) }
            }
            // The inner pager is set back to its first page before the own-rank bar's visibility
            // is checked.
            types.currentItem = 0
            // a user's own rank shows on the rich list only
            if (page == 0) assertEquals(View.GONE, self.visibility)
        }
        // After the loop the outer pager is on page 1, where the fan's own rank bar must appear
        // with the fan's nickname and threshold text.
        waitFor { self.visibility == View.VISIBLE }
        assertEquals(fan.nickname, rank.findViewById<TextView>(R.id.tv_self_nickname).text.toString())
        assertEquals("消费0钻石即可上榜", rank.findViewById<TextView>(R.id.tv_consumption).text.toString())
    }

    @Test
    fun becomingAnAnchorSwitchesHomeAndRank() {
        // The user type tabs are awaited before approve is called, so the change must come from a
        // later refresh and not from the first load.
        val user = applicant()
        val main = start(MainActivity::class.java)
        val home = main.fragment(HomeFragment::class.java).requireView()
        waitFor { texts(home, R.id.tv_tab_title).size == 5 }
        ApiServer.approve(user.id)

        tap(main.findViewById(R.id.tv_tab_mine))
        // Pulling the mine page down refreshes the user. The stored user_type turning 2 shows that
        // the refresh picked up the approval.
        pull(main.fragment(MineFragment::class.java).requireView().findViewById(R.id.refreshLayout), up = false)
        waitFor { PreferenceHelper.user_type() == 2 }
        tap(main.findViewById(R.id.tv_tab_home))
        // Back on home, the tabs must switch to the anchor's three without restarting
        // MainActivity.
        waitFor { texts(home, R.id.tv_tab_title) == listOf("充值土豪榜", "活跃用户", "新注册用户") }

        tap(main.findViewById(R.id.tv_tab_rank))
        val rank = main.fragment(HomeRankFragment::class.java).requireView()
        // After the switch, the own-rank bar shows with the income form of the threshold text.
        waitFor { rank.findViewById<View>(R.id.rel_rich_view).visibility == View.VISIBLE }
        assertEquals("收入1钻石即可上榜", rank.findViewById<TextView>(R.id.tv_consumption).text.toString())
    }
}
