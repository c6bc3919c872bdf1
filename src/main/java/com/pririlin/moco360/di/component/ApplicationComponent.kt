/*
 * Declares the Dagger graph whose generated implementation wires the four modules together and
 * fills the @Inject members of the application, the main activity and the listed view models.
 * Bindings marked @Singleton in those modules are created once per component instance, so the app
 * shares them only if one component is built and kept. Each inject overload performs members
 * injection on an object that already exists; Dagger does not construct it.
 */
package com.pririlin.moco360.di.component

import com.pririlin.moco360.bag.viewmodel.BagViewModel
import com.pririlin.moco360.base.view.Moco360Application
import com.pririlin.moco360.base.viewmodel.Moco360ApplicationViewModel
import com.pririlin.moco360.base.viewmodel.NavigationNotificationViewModel
import com.pririlin.moco360.di.module.AdModule
import com.pririlin.moco360.di.module.ApplicationModule
import com.pririlin.moco360.di.module.NetworkModule
import com.pririlin.moco360.di.module.ServiceModule
import com.pririlin.moco360.fcm.viewmodel.AppFirebaseViewModel
import com.pririlin.moco360.interest.viewmodel.InterestViewModel
import com.pririlin.moco360.login.viewmodel.LoginViewModel
import com.pririlin.moco360.main.discover.viewmodel.DirectVideoChatViewModel
import com.pririlin.moco360.main.discover.viewmodel.DiscoverViewModel
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel
import com.pririlin.moco360.main.friend.viewmodel.BlockedUserViewModel
import com.pririlin.moco360.main.friend.viewmodel.FriendViewModel
import com.pririlin.moco360.main.history.viewmodel.VideoChatHistoryViewModel
import com.pririlin.moco360.main.message.viewmodel.ConversationDetailViewModel
import com.pririlin.moco360.main.message.viewmodel.MessageViewModel
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.viewmodel.MainFragmentViewModel
import com.pririlin.moco360.main.viewmodel.MainViewModel
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel
import com.pririlin.moco360.setting.viewmodel.GeneralViewModel
import com.pririlin.moco360.setting.viewmodel.LanguageViewModel
import com.pririlin.moco360.splash.viewmodel.SplashViewModel
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel
import com.pririlin.moco360.welcome.viewmodel.WelcomeViewModel

import dagger.Component

import javax.inject.Singleton

/**
 * AdModule and ApplicationModule take a Context in their constructors, so the generated builder
 * needs them passed in before build; NetworkModule has a no-argument constructor, so Dagger can
 * create it itself.
 */
@Singleton
@Component(
    modules = [ApplicationModule::class, NetworkModule::class, ServiceModule::class, AdModule::class]
)
interface ApplicationComponent {
    /**
     * Dagger picks an overload by the argument's static type and injects only members declared on
     * that type and its supertypes, not those added by a subclass.
     */
    fun inject(viewModel: BagViewModel)
    fun inject(app: Moco360Application)
    fun inject(viewModel: Moco360ApplicationViewModel)
    fun inject(viewModel: NavigationNotificationViewModel)
    fun inject(viewModel: AppFirebaseViewModel)
    fun inject(viewModel: InterestViewModel)
    fun inject(viewModel: LoginViewModel)
    fun inject(viewModel: DirectVideoChatViewModel)
    fun inject(viewModel: DiscoverViewModel)
    fun inject(viewModel: VideoChatViewModel)
    fun inject(viewModel: BlockedUserViewModel)
    fun inject(viewModel: FriendViewModel)
    fun inject(viewModel: VideoChatHistoryViewModel)
    fun inject(viewModel: MessageViewModel)
    fun inject(viewModel: ConversationDetailViewModel)
    /**
     * Takes the activity itself despite the parameter name; it is filled the same way as the view
     * models.
     */
    fun inject(viewModel: MainActivity)
    fun inject(viewModel: MainFragmentViewModel)
    fun inject(viewModel: MainViewModel)
    fun inject(viewModel: ProfileViewModel)
    fun inject(viewModel: GeneralViewModel)
    fun inject(viewModel: LanguageViewModel)
    fun inject(viewModel: SplashViewModel)
    fun inject(viewModel: InAppProductViewModel)
    fun inject(viewModel: WelcomeViewModel)
}
