package com.ixrozo.design.component.step

import android.widget.ImageView

/**
 * One step of a timeline: its title, a line under it and how its icon is set; an achieved step
 * can be tapped.
 */
sealed class StepContent(val title: String, val description: String, val icon: (ImageView) -> Unit) {
    class Achieved(title: String, description: String, icon: (ImageView) -> Unit, val onClick: () -> Unit) : StepContent(title, description, icon)
    class Ongoing(title: String, description: String, icon: (ImageView) -> Unit) : StepContent(title, description, icon)
    class Next(title: String, description: String, icon: (ImageView) -> Unit) : StepContent(title, description, icon)
    class Claimed(title: String, description: String, icon: (ImageView) -> Unit) : StepContent(title, description, icon)
}
