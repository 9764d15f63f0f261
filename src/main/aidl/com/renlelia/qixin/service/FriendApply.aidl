package com.renlelia.qixin.service;

parcelable FriendApply;
