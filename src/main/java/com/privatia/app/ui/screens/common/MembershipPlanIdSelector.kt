/*
 * A function object that maps each membership plan to its id.
 */
package com.privatia.app.ui.screens.common

import com.privatia.app.data.model.MembershipPlan

private object MembershipPlanIdSelector : (MembershipPlan) -> Any? {
    override fun invoke(plan: MembershipPlan): Any? = plan.id
}
