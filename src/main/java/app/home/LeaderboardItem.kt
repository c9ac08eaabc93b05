package app.home

import app.model.RankUser

/** One row of a leaderboard: the rank, the user, the value as shown, and whether it is the viewer's own. */
data class LeaderboardItem(
    val rank: Int,
    val user: RankUser,
    val value: String,
    val isSelf: Boolean
)
