/*
 * Carries a single boolean saying whether unread chat content exists.
 */
package br.com.telvazo.otto.data.remote.models

class ChatUnreadResponse(val unread: Boolean)
