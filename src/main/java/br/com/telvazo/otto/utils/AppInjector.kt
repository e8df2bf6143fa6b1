/*
 * Builds the ViewModel factory for each screen by stacking repositories on top of data sources.
 * Each public getter calls one or more private repository getters, passes their results to a
 * factory constructor and returns it. The object holds no fields, so the getters can be called in
 * any order and any number of times.
 */
package br.com.telvazo.otto.utils

import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.local.datasources.LoginLocalDataSource
import br.com.telvazo.otto.data.remote.datasources.AccountRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.ChatRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.FirebaseDataSource
import br.com.telvazo.otto.data.remote.datasources.HomeRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.InstructionRemoteDatasource
import br.com.telvazo.otto.data.remote.datasources.LoginRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.NotificationRemoteDatasource
import br.com.telvazo.otto.data.remote.datasources.OrderRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.ProblemsRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.ServicesRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.WorkingPeriodRemoteDataSource
import br.com.telvazo.otto.data.repositories.AccountRepository
import br.com.telvazo.otto.data.repositories.AccountRepositoryImpl
import br.com.telvazo.otto.data.repositories.ChatRepositoryImpl
import br.com.telvazo.otto.data.repositories.EmployeeRepositoryImpl
import br.com.telvazo.otto.data.repositories.HomeRepositoryImpl
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.data.repositories.LoginRepositoryImpl
import br.com.telvazo.otto.data.repositories.NotificationsRepository
import br.com.telvazo.otto.data.repositories.NotificationsRepositoryImpl
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.OrdersRepositoryImpl
import br.com.telvazo.otto.data.repositories.ProblemsRepositoryImpl
import br.com.telvazo.otto.data.repositories.ServicesRepository
import br.com.telvazo.otto.data.repositories.ServicesRepositoryImpl
import br.com.telvazo.otto.data.repositories.UserRepository
import br.com.telvazo.otto.data.repositories.UserRepositoryImpl
import br.com.telvazo.otto.ui.changepassword.ChangePasswordViewModelFactory
import br.com.telvazo.otto.ui.chat.ChatViewModel
import br.com.telvazo.otto.ui.extract.ExtractViewModel
import br.com.telvazo.otto.ui.forgotpassword.ForgotPasswordViewModelFactory
import br.com.telvazo.otto.ui.historic.HistoricFragmentViewModelFactory
import br.com.telvazo.otto.ui.historic.HistoricViewModelFactory
import br.com.telvazo.otto.ui.historydetail.HistoryDetailViewModel
import br.com.telvazo.otto.ui.home.HomeViewModelFactory
import br.com.telvazo.otto.ui.login.LoginViewModelFactory
import br.com.telvazo.otto.ui.new_order_request.OrderSolicitationViewModelFactory
import br.com.telvazo.otto.ui.notifications.NotificationsViewModelFactory
import br.com.telvazo.otto.ui.profile.ProfileViewModelFactory
import br.com.telvazo.otto.ui.service.ServiceViewModel
import br.com.telvazo.otto.ui.service.extraservice.ExtraServiceViewModel
import br.com.telvazo.otto.ui.service.obspicture.ObsPictureViewModel
import br.com.telvazo.otto.ui.signature.SignatureViewModelFactory
import br.com.telvazo.otto.ui.signature.name.SignatureNameViewModelFactory
import br.com.telvazo.otto.ui.signup.SignUpViewModelFactory
import br.com.telvazo.otto.ui.signup.documents.DocumentViewModelFactory
import br.com.telvazo.otto.ui.signup.personaldata.InputPersonalDataViewModelFactory
import br.com.telvazo.otto.ui.splash.SplashViewModelFactory

/**
 * Manual dependency wiring. Every getter builds new repository and factory instances on each call,
 * so screens never share a repository object. The data sources are Kotlin objects, passed by
 * name, so every repository that uses one gets the same instance.
 */
object AppInjector {

    /**
     * Login screen factory, built on a fresh LoginRepository.
     */
    fun getLoginViewModelFactory() = LoginViewModelFactory(getLoginRepository())

    /**
     * The four repositories are built separately. The order and user repositories both wrap
     * EmployeeRemoteDataSource, so they reach employee data through the same source.
     */
    fun getHomeViewModelFactory() =
        HomeViewModelFactory(
            getOrderRepository(),
            getUserRepository(),
            getChatRepository(),
            getNotificationsRepository()
        )

    /**
     * Shares the same LoginRepository recipe as the login, sign-up and document factories, but
     * each call gets its own instance.
     */
    fun getInputPersonalDataViewModelFactory() =
        InputPersonalDataViewModelFactory(getLoginRepository())

    /**
     * The factory is a nested class of ServiceViewModel. It combines order, problem and user
     * repositories, so one screen can read orders, report problems and read the user.
     */
    fun getServiceViewModelFactory() =
        ServiceViewModel.ServiceViewModelFactory(
            getOrderRepository(),
            getProblemsRepository(),
            getUserRepository()
        )

    /**
     * Only the order repository is needed here.
     */
    fun getObsPictureViewModelFactory() = ObsPictureViewModel.ObsPictureViewModelFactory(getOrderRepository())

    /**
     * The services repository is paired with the order repository, so an extra service can be
     * looked up and then attached to an order.
     */
    fun getExtraServiceViewModelFactory() =
        ExtraServiceViewModel.ExtraServiceViewModelFactory(
            getServicesRepository(),
            getOrderRepository()
        )

    fun getNotificationsViewModelFactory() = NotificationsViewModelFactory(
        getNotificationsRepository()
    )

    /**
     * Password recovery uses both the login and account repositories.
     */
    fun getForgotPasswordViewModelFactory() = ForgotPasswordViewModelFactory(
        getLoginRepository(),
        getAccountRepository()
    )

    fun getSignatureViewModelFactory() = SignatureViewModelFactory(getOrderRepository())

    /**
     * This factory takes no repository argument.
     */
    fun getSignatureNameViewModelFactory() = SignatureNameViewModelFactory()

    /**
     * Like the signature-name factory, this one is built with no arguments.
     */
    fun getHistoricDetailViewModelFactory() = HistoryDetailViewModel.HistoryDetailViewModelFactory()

    /**
     * The historic factory and the historic-fragment factory below each get their own
     * EmployeeRepositoryImpl, so the two screens never share a repository object.
     */
    fun getHistoricViewModelFactory() = HistoricViewModelFactory(getEmployeeRepository())

    fun getExtractViewModelFactory() = ExtractViewModel.ExtractViewModelFactory(getOrderRepository())

    fun getHistoricFragmentViewModelFactory() =
        HistoricFragmentViewModelFactory(getEmployeeRepository())

    fun getSignUpViewModelFactory() = SignUpViewModelFactory(getLoginRepository())

    fun getProfileViewModelFactory() =
        ProfileViewModelFactory(getAccountRepository())

    /**
     * The splash factory depends only on the home repository.
     */
    fun getSplashViewModelFactory() = SplashViewModelFactory(getHomeRepository())

    fun getChatViewModelFactory() = ChatViewModel.ChatViewModelFactory(getChatRepository())

    /**
     * Employee data and orders are combined so an order request can be created for an employee.
     */
    fun getOrderSolicitationViewModelFactory() = OrderSolicitationViewModelFactory(
            getEmployeeRepository(),
            getOrderRepository()
    )

    fun getDocumentViewModelFactory() = DocumentViewModelFactory(getLoginRepository())

    /**
     * The explicit return type means callers see only ViewModelProvider.Factory. The other getters
     * have no declared type, so Kotlin infers the concrete factory class.
     */
    fun getChangePasswordViewModelFactory(): ViewModelProvider.Factory = ChangePasswordViewModelFactory(getAccountRepository())

    /**
     * The four sources are passed by position, so their order must match the parameter order of
     * LoginRepositoryImpl's constructor.
     */
    private fun getLoginRepository(): LoginRepository = LoginRepositoryImpl(
        LoginRemoteDataSource,
        LoginLocalDataSource,
        InstructionRemoteDatasource,
        FirebaseDataSource
    )

    /**
     * Used by the forgot-password, profile and change-password factories.
     */
    private fun getAccountRepository(): AccountRepository = AccountRepositoryImpl(AccountRemoteDataSource)

    /**
     * Order handling needs employee, working-period and order sources together. As with the login
     * repository, the arguments are matched by position.
     */
    private fun getOrderRepository(): OrderRepository =
        OrdersRepositoryImpl(
            EmployeeRemoteDataSource,
            WorkingPeriodRemoteDataSource,
            OrderRemoteDataSource
        )

    /**
     * Uses the same employee source as the order repository and the same account source as the
     * account repository.
     */
    private fun getUserRepository(): UserRepository =
        UserRepositoryImpl(
            EmployeeRemoteDataSource,
            AccountRemoteDataSource
        )

    private fun getServicesRepository(): ServicesRepository = ServicesRepositoryImpl(ServicesRemoteDataSource)

    private fun getNotificationsRepository(): NotificationsRepository =
        NotificationsRepositoryImpl(NotificationRemoteDatasource)

    /**
     * With no declared return type, this and the private getters below expose their concrete Impl
     * classes to the factories that call them.
     */
    private fun getProblemsRepository() = ProblemsRepositoryImpl(ProblemsRemoteDataSource)

    private fun getEmployeeRepository() = EmployeeRepositoryImpl(EmployeeRemoteDataSource)

    private fun getHomeRepository() =
        HomeRepositoryImpl(HomeRemoteDataSource)

    private fun getChatRepository() = ChatRepositoryImpl(ChatRemoteDataSource)

}
